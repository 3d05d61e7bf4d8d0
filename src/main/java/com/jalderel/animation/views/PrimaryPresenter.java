/*
 * Builds the editor screen: a large AnchorPane canvas inside a scroll pane, a thumbnail column
 * handed to a SlideEditor, a mouse-transparent overlay holding a dashed guide line, and a tool bar
 * whose buttons create, group, delete and restyle canvas objects. The constructor publishes itself
 * and the canvas through static fields so other code can reach them. New objects go through add,
 * which places the node, scales it against the current zoom, selects it and then reports it to the
 * SlideEditor. Selection fills the style controls, and the controls write back to every selected
 * node, with the updating flag keeping the two from feeding each other. Mouse filters on the
 * canvas turn pen drags into free drawings before any object sees them.
 */
package com.jalderel.animation.views;

import com.jalderel.animation.paint.dto.DraggableAnimationDto;
import com.jalderel.animation.paint.dto.DraggableCompositionDto;
import com.jalderel.animation.paint.dto.DraggableEllipseDto;
import com.jalderel.animation.paint.dto.DraggableImageDto;
import com.jalderel.animation.paint.dto.DraggableLineDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.DraggableRectangleDto;
import com.jalderel.animation.paint.dto.DraggableTextDto;
import com.jalderel.animation.paint.dto.PathDto;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.Toast;
import com.gluonhq.charm.glisten.mvc.View;

import animation.AnimationNode;
import animation.CompositionNode;
import animation.EllipseNode;
import animation.FreeDrawObject;
import animation.ImageNode;
import animation.LineNode;
import animation.RectangleNode;
import animation.SelectableNode;
import animation.TextNode;
import app.media.MediaUtil;
import app.model.EditMode;
import app.model.PathType;
import app.slide.ScalableNode;
import app.slide.SlideEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polyline;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javafx.util.StringConverter;

/**
 * The editor view: the canvas, the slide thumbnails and the tool bar.
 */
public final class PrimaryPresenter {
	/**
	 * Reassigned by every constructor call, so it holds the canvas of the presenter built last.
	 */
	public static AnchorPane THE_CANVAS;
	/**
	 * Likewise the presenter built last; the tests reach the slide editor through it.
	 */
	public static PrimaryPresenter PRIMARY_PRESENTER;

	/**
	 * Labels shown by the mode box's converter; Map.of holds six modes, and a mode missing here
	 * makes toString return null as the cell text.
	 */
	private static final Map<EditMode, String> MODE_NAMES = Map.of(EditMode.MOVE, "移动", EditMode.SHEER, "变形",
			EditMode.FLIP_UPDOWN, "上下翻转", EditMode.FLIP_LEFTRIGHT, "左右翻转",
			EditMode.ROTATE_COCKWISE, "顺时针旋转", EditMode.ROTATE_UNCOCKWISE, "逆时针旋转");

	private final View view = new View();
	/**
	 * Its on-screen bounds decide where origin places new objects.
	 */
	private final ScrollPane scroll;
	private final SlideEditor handler;
	/**
	 * Stacked above the scroll pane and mouse-transparent, so clicks fall through to the canvas;
	 * it lies outside the scrolled content, so the guide is drawn in view coordinates.
	 */
	private final Pane overlay = new Pane();
	private final Line guide = new Line();
	private final CheckBox stick = new CheckBox("吸附");
	private final ColorPicker color = new ColorPicker(Color.BLUE);
	/**
	 * Stroke width from 0.5 to 50 in steps of 0.5, starting at 1.
	 */
	private final Spinner<Double> width = new Spinner<>(0.5, 50, 1, 0.5);
	private final CheckBox stroke = new CheckBox("描边");
	/**
	 * Offers every EditMode; a pick is applied to all selected nodes.
	 */
	private final ComboBox<EditMode> mode = new ComboBox<>(FXCollections.observableArrayList(EditMode.values()));
	private final ToggleButton pen = new ToggleButton("画笔");
	/**
	 * Samples of the pen stroke in progress, in canvas coordinates; a copy goes to the
	 * FreeDrawObject on release.
	 */
	private final List<PathDto> points = new ArrayList<>();
	/**
	 * Gray preview of the stroke, on the canvas only between press and release.
	 */
	private final Polyline trace = new Polyline();
	/**
	 * True while select copies a node's style into the controls, so their handlers do not write
	 * those values back onto the selection.
	 */
	private boolean updating;

	public PrimaryPresenter() {
		PRIMARY_PRESENTER = this;
		THE_CANVAS = new AnchorPane();
		THE_CANVAS.setPrefSize(3800, 3500);
		scroll = new ScrollPane(THE_CANVAS);
		final VBox thumbnails = new VBox(5);
		// SlideEditor gets the canvas, its scroll pane and the thumbnail box, so the canvas must
		// be created first.
		handler = new SlideEditor(THE_CANVAS, scroll, thumbnails);
		final ScrollPane slides = new ScrollPane(thumbnails);
		slides.setPrefWidth(150);

		guide.setStroke(Color.RED);
		// A single dash length of 5 gives equal dashes and gaps; the tests find the guide by this
		// value.
		guide.getStrokeDashArray().add(5d);
		guide.setVisible(false);
		overlay.getChildren().add(guide);
		overlay.setMouseTransparent(true);
		trace.setStroke(Color.GRAY);

		// Set before the action handler is attached, so this first value reaches no node.
		mode.setValue(EditMode.MOVE);
		mode.setConverter(new StringConverter<EditMode>() {
			@Override public String toString(EditMode m) { return m == null ? "" : MODE_NAMES.get(m); }
			// The box is never made editable, so no typed text needs parsing back.
			@Override public EditMode fromString(String s) { return null; }
		});
		// Guarded by updating, so selecting a node does not re-apply its own mode to the whole
		// selection.
		mode.setOnAction(e -> {
			if (!updating) selected().forEach(n -> n.setEditMode(mode.getValue()));
		});
		color.setOnAction(e -> paint());
		stroke.setOnAction(e -> paint());
		width.setEditable(true);
		width.setPrefWidth(75);
		// Colour, stroke and width all funnel into paint, which itself returns early while
		// updating is set.
		width.valueProperty().addListener((o, old, w) -> paint());

		// Shape buttons place a fixed box at origin: rectangle 120 by 80, ellipse the same box
		// given as centre (p + 60, p + 40) with radii 60 and 40, line from p to p + (150, 60);
		// centered then puts each pivot at the box centre.
		final ToolBar bar = new ToolBar(
				button("矩形", () -> { final Point2D p = origin();
					add(RectangleNode.create(handler, centered(new DraggableRectangleDto(p.getX(), p.getY(), p.getX() + 120, p.getY() + 80), p, 120, 80))); }),
				button("椭圆", () -> { final Point2D p = origin();
					add(EllipseNode.create(handler, centered(new DraggableEllipseDto(p.getX() + 60, p.getY() + 40, 60, 40), p, 120, 80))); }),
				button("直线", () -> { final Point2D p = origin();
					add(LineNode.create(handler, centered(new DraggableLineDto(p.getX(), p.getY(), p.getX() + 150, p.getY() + 60), p, 150, 60))); }),
				button("文字", this::addText), button("图片", this::addImage), button("帧动画", this::addFrames), pen,
				button("组合", this::group), button("删除", this::delete), button("恢复", this::recover), mode,
				color, width, stroke, stick,
				button("撤销", () -> handler.getSlide().undo()), button("重做", () -> handler.getSlide().redo()),
				button("放大", () -> zoom(1.25)), button("缩小", () -> zoom(0.8)),
				button("设置", () -> getPPApp().showLayer("SlideSetting")));

		// Filters run before the objects' own handlers, so in pen mode a press starts a new stroke
		// and point consumes the event, keeping objects under the cursor from reacting.
		THE_CANVAS.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
			if (!pen.isSelected()) return;
			points.clear();
			trace.getPoints().clear();
			THE_CANVAS.getChildren().add(trace);
			point(e);
		});
		THE_CANVAS.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
			if (pen.isSelected()) point(e);
		});
		// Release is consumed too; the preview is taken off and the drawing gets a copy of points,
		// so clearing points on the next press leaves it intact.
		THE_CANVAS.addEventFilter(MouseEvent.MOUSE_RELEASED, e -> {
			if (!pen.isSelected()) return;
			e.consume();
			THE_CANVAS.getChildren().remove(trace);
			try {
				// The constructor throws IllegalArgumentException for a stroke that is too short
				// (a one-point stroke does), and the stroke is then dropped.
				final FreeDrawObject drawing = new FreeDrawObject(handler, new ArrayList<>(points), false, false);
				drawing.setStroke(color.getValue(), width.getValue(), false);
				add(drawing);
			} catch (final IllegalArgumentException tooShort) {
				// the drawing shows its own message
			}
		});
		// Walks children from the top of the z-order (last child) down and stops at the first
		// ScalableNode whose hitTest accepts the click; Shift or the shortcut key adds it to the
		// selection, while a click on empty canvas (hit null) without them clears the selection.
		THE_CANVAS.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			if (pen.isSelected() || e.getButton() != MouseButton.PRIMARY) return;
			final Point2D screen = new Point2D(e.getScreenX(), e.getScreenY());
			final List<Node> nodes = THE_CANVAS.getChildren();
			ScalableNode hit = null;
			for (int i = nodes.size() - 1; i >= 0 && hit == null; i--) {
				if (nodes.get(i) instanceof ScalableNode && ((ScalableNode) nodes.get(i)).hitTest(e, screen)) {
					hit = (ScalableNode) nodes.get(i);
				}
			}
			select(hit, e.isShiftDown() || e.isShortcutDown());
		});

		view.setTop(bar);
		view.setLeft(slides);
		view.setCenter(new StackPane(scroll, overlay));
	}

	public View getView() {
		return view;
	}

	public boolean getStickOption() {
		return stick.isSelected();
	}

	/**
	 * Show the guide line between two scene points.
	 */
	public void alignDraw(double x1, double y1, double x2, double y2) {
		// Scene points are mapped into the overlay, because the guide lives there and not on the
		// scrolled canvas.
		final Point2D a = overlay.sceneToLocal(x1, y1);
		final Point2D b = overlay.sceneToLocal(x2, y2);
		guide.setStartX(a.getX());
		guide.setStartY(a.getY());
		guide.setEndX(b.getX());
		guide.setEndY(b.getY());
		guide.setVisible(true);
	}

	public void hideAlign() {
		guide.setVisible(false);
	}

	public MobileApplication getPPApp() {
		return MobileApplication.getInstance();
	}

	public SlideEditor getSlideHandler() {
		return handler;
	}

	private static Button button(String text, Runnable action) {
		final Button button = new Button(text);
		button.setOnAction(e -> action.run());
		return button;
	}

	/** a canvas point near the top left of the visible part */
	private Point2D origin() {
		// The scroll pane's bounds in scene coordinates, moved 80 pixels inward, are mapped into
		// the canvas, so the point follows the scroll position and any canvas transform.
		final Bounds b = scroll.localToScene(scroll.getLayoutBounds());
		return THE_CANVAS.sceneToLocal(b.getMinX() + 80, b.getMinY() + 80);
	}

	/** a new object's pivot: the centre of its box */
	private static <T extends DraggableObjectDto> T centered(T dto, Point2D p, double w, double h) {
		// The pivot is p plus half the size; p (100, 200) with w 120 and h 80 gives (160, 240).
		dto.setCenterMeX(p.getX() + w / 2);
		dto.setCenterMeY(p.getY() + h / 2);
		return dto;
	}

	private void point(MouseEvent e) {
		// Each sample is stored as PATH_MOVE; x and y are local to the canvas, since the filter is
		// registered on it.
		points.add(new PathDto(e.getX(), e.getY(), PathType.PATH_MOVE));
		trace.getPoints().addAll(e.getX(), e.getY());
		e.consume();
	}

	private void add(SelectableNode node) {
		THE_CANVAS.getChildren().add(node);
		// Scale is the inverse of the zoom, so at zoom 2 the node gets 0.5.
		node.setScale(1 / handler.getZoom());
		select(node, false);
		// Reported last, once the node is on the canvas and selected.
		handler.fireChange(node.getId(), PathType.INIT);
	}

	/**
	 * Collected in child order, bottom-most first.
	 */
	private List<ScalableNode> selected() {
		final List<ScalableNode> list = new ArrayList<>();
		for (final Node node : THE_CANVAS.getChildren()) {
			if (node instanceof ScalableNode && ((ScalableNode) node).isSelected()) list.add((ScalableNode) node);
		}
		return list;
	}

	/** select a node (null: none) and show its colour, width and mode */
	private void select(ScalableNode node, boolean keepOthers) {
		// Every other ScalableNode is deselected unless keepOthers; the given node keeps its state
		// until it is set below.
		if (!keepOthers) {
			for (final Node n : new ArrayList<>(THE_CANVAS.getChildren())) {
				if (n instanceof ScalableNode && n != node) ((ScalableNode) n).setSelected(false);
			}
		}
		if (node == null) return;
		node.setSelected(true);
		// updating brackets the control updates, so their listeners skip paint and the mode
		// handler skips setEditMode.
		updating = true;
		color.setValue(node.getFillColor());
		width.getValueFactory().setValue(node.getLineWidth());
		stroke.setSelected(node.isStrokeMode());
		mode.setValue(node.getEditMode());
		updating = false;
	}

	/**
	 * The stroke check box chooses setStroke or setFill, each given the current colour and width,
	 * for every selected node.
	 */
	private void paint() {
		if (updating) return;
		for (final ScalableNode node : selected()) {
			if (stroke.isSelected()) node.setStroke(color.getValue(), width.getValue(), true);
			else node.setFill(color.getValue(), width.getValue(), true);
		}
	}

	private void zoom(double factor) {
		// Multiplies the zoom and keeps the pan; zooming in twice from 1 gives 1.5625, and one
		// zoom out undoes one step exactly since 1.25 × 0.8 = 1.
		handler.setTransform(handler.getZoom() * factor, handler.getPanX(), handler.getPanY(), 0);
	}

	private void addText() {
		final Point2D p = origin();
		final TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle("文字");
		dialog.setHeaderText("请输入文字");
		// Cancelled or blank input adds nothing. A detached 24-point Text measures the string so
		// the pivot lands at the centre of its layout bounds, whose top sits above p.y because a
		// Text's y is its baseline.
		dialog.showAndWait().filter(t -> !t.isBlank()).ifPresent(t -> {
			final Text probe = new Text(p.getX(), p.getY(), t);
			probe.setFont(Font.font(24));
			final Bounds b = probe.getLayoutBounds();
			add(TextNode.create(handler, centered(new DraggableTextDto(t, p.getX(), p.getY(), 24),
					new Point2D(b.getMinX(), b.getMinY()), b.getWidth(), b.getHeight())));
		});
	}

	private FileChooser imageChooser() {
		final FileChooser chooser = new FileChooser();
		chooser.setTitle("选择图片");
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("图片", "*.png", "*.jpg", "*.jpeg", "*.gif"));
		return chooser;
	}

	private Window window() {
		return view.getScene() == null ? null : view.getScene().getWindow();
	}

	private void addImage() {
		// A null file from the copy ends the action.
		final File file = MediaUtil.copyToRootDir(imageChooser().showOpenDialog(window()));
		if (file == null) return;
		final Image image = new Image(file.toURI().toString());
		// Width is fixed at 200 and height keeps the aspect ratio: a 400 × 300 picture gets 150; a
		// zero width, as for a picture that did not load, falls back to a 200 square.
		final double h = image.getWidth() > 0 ? 200 * image.getHeight() / image.getWidth() : 200;
		final Point2D p = origin();
		add(ImageNode.create(handler, centered(new DraggableImageDto(file.getName(), p.getX(), p.getY(), p.getX() + 200, p.getY() + h), p, 200, h)));
	}

	private void addFrames() {
		// Frames keep the chooser's order; a file whose copy returns null is skipped, and if none
		// remain nothing is added; the box is a 200 square.
		final List<File> files = imageChooser().showOpenMultipleDialog(window());
		if (files == null) return;
		final List<String> names = new ArrayList<>();
		for (final File f : files) {
			final File local = MediaUtil.copyToRootDir(f);
			if (local != null) names.add(local.getName());
		}
		if (names.isEmpty()) return;
		final Point2D p = origin();
		add(AnimationNode.create(handler, centered(new DraggableAnimationDto(names, p.getX(), p.getY(), p.getX() + 200, p.getY() + 200), p, 200, 200)));
	}

	/**
	 * Needs at least two selected nodes; each becomes a DTO and leaves the canvas, and the
	 * composition built from those DTOs is added in their place.
	 */
	private void group() {
		final List<ScalableNode> members = selected();
		if (members.size() < 2) {
			new Toast("请按住 Shift 点击，选择至少两个对象").show();
			return;
		}
		final List<DraggableObjectDto> dtos = new ArrayList<>();
		for (final ScalableNode member : members) {
			dtos.add(member.toDto());
			THE_CANVAS.getChildren().remove((Node) member);
		}
		add(CompositionNode.create(handler, new DraggableCompositionDto(dtos)));
	}

	private void delete() {
		final List<ScalableNode> nodes = selected();
		if (nodes.isEmpty()) return;
		// One change is reported for the whole removal, carrying the first node's label.
		THE_CANVAS.getChildren().removeAll(nodes.stream().map(Node.class::cast).toList());
		handler.fireChange(nodes.get(0).getLabel(), PathType.INIT);
	}

	/**
	 * Each selected node is recovered on the current slide by its label.
	 */
	private void recover() {
		for (final ScalableNode node : selected()) {
			handler.getSlide().recoverObject(node.getLabel());
		}
	}
}
