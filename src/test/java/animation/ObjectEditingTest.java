/*
 * Drives the running editor through TestFX: objects are added through the presenter's private add
 * method, then dragged, clicked and edited with the robot, and results are read back from the
 * nodes and from the current slide's DTO. The presenter's static fields give the tests their
 * canvas and slide editor, and every test starts from an emptied canvas with stick off. Dialogs
 * are located by text on any showing window, and their buttons are fired later on the FX thread,
 * so a button that opens another modal window does not block the test. The pictures the image and
 * frame tests load are written into the application's root directory once, before any test.
 */
package animation;

import static org.junit.jupiter.api.Assertions.*;

import alignment.AnchorHandle;
import alignment.AnchorType;
import api.rest.ApiClient;
import app.media.I18n;
import app.model.EditMode;
import app.model.InAnimation;
import app.model.PathType;
import app.slide.SlideEditor;
import cloudserver.CloudServer;
import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.paint.dto.*;
import com.jalderel.animation.views.PrimaryPresenter;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.stage.Window;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/** The object types as a user edits them on the canvas of the running editor. */
class ObjectEditingTest {
	/**
	 * Frame files written by start and expected back in this order by the frame test.
	 */
	private static final List<String> FRAMES = List.of("t4-f0.png", "t4-f1.png", "t4-f2.png");
	private static final File ROOT = AnimationApplication.getRootDir();
	/**
	 * Reflective handle on PrimaryPresenter.add, made accessible in start.
	 */
	private static Method add;
	private final FxRobot robot = new FxRobot();

	@BeforeAll
	static void start() throws Exception {
		FxToolkit.registerPrimaryStage();
		// Launches AnimationApplication so the presenter and its static fields exist before any
		// test runs.
		FxToolkit.setupApplication(AnimationApplication.class);
		add = PrimaryPresenter.class.getDeclaredMethod("add", SelectableNode.class);
		add.setAccessible(true);
		// Four solid 40 × 30 pictures: the first three become the frames, the last t4-picture.png
		// for the image test.
		int[] colors = {0x800000, 0x008000, 0x000080, 0x402000};
		for (int i = 0; i < 4; i++) {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			// p walks the pixels row by row: x = p % 40, y = p / 40.
			for (int p = 0; p < 40 * 30; p++) img.setRGB(p % 40, p / 40, colors[i]);
			ImageIO.write(img, "png", new File(ROOT, i < 3 ? FRAMES.get(i) : "t4-picture.png"));
		}
	}

	@BeforeEach
	void clearCanvas() throws Exception {
		// Runs on the FX thread; stick is turned off because stickDrop turns it on and it would
		// otherwise carry into later tests.
		fx(() -> { PrimaryPresenter.THE_CANVAS.getChildren().clear(); stick().setSelected(false); return null; });
	}

	private static <T> T fx(Callable<T> task) throws Exception {
		// A ten-second limit makes a stuck FX task fail with a TimeoutException instead of
		// hanging.
		return WaitForAsyncUtils.asyncFx(task).get(10, TimeUnit.SECONDS);
	}

	private static SlideEditor handler() {
		return PrimaryPresenter.PRIMARY_PRESENTER.getSlideHandler();
	}

	/** made and added as the presenter adds a new object: selected, then fireChange */
	private static <T extends SelectableNode> T add(Callable<T> make) throws Exception {
		// make runs on the FX thread too, since nodes are built there, and the node is then added
		// exactly as a tool bar button adds one.
		return fx(() -> { T node = make.call(); add.invoke(PrimaryPresenter.PRIMARY_PRESENTER, node); return node; });
	}

	private static <T extends DraggableObjectDto> T at(T dto, double pivotX, double pivotY) {
		dto.setCenterMeX(pivotX);
		dto.setCenterMeY(pivotY);
		return dto;
	}

	private static RectangleNode rect(double x1, double y1, double x2, double y2) {
		// The pivot is the box centre, as the presenter sets it; rect(100, 100, 220, 180) pivots
		// at (160, 140).
		return RectangleNode.create(handler(), at(new DraggableRectangleDto(x1, y1, x2, y2), (x1 + x2) / 2, (y1 + y2) / 2));
	}

	/** the object's animations in the current slide's DTO */
	private static List<AnimationDto> animations(SelectableNode node) throws Exception {
		// Picks the DTO whose id equals the node's; orElseThrow fails the test if the slide lacks
		// it.
		return fx(() -> handler().getSlide().getSlideDto().getChildren().stream()
				.filter(d -> d.getId().equals(node.getId())).findFirst().orElseThrow().getThisAnimations());
	}

	private CheckBox stick() {
		return robot.lookup((CheckBox c) -> "吸附".equals(c.getText())).query();
	}

	private void mode(EditMode mode) {
		// Takes the first node with the .combo-box style class; the presenter's tool bar holds a
		// single ComboBox, the mode box.
		ComboBox<EditMode> box = robot.lookup(".combo-box").queryComboBox();
		robot.interact(() -> box.setValue(mode));
	}

	/** the showing window with a text starting so */
	private Parent find(String text) {
		// Searches each showing window's scene root for a Labeled whose text starts with the given
		// text and returns the first such root, or null.
		return robot.listTargetWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot())
				.filter(r -> robot.from(r).lookup((Labeled l) -> l.getText() != null && l.getText().startsWith(text))
						.tryQuery().isPresent()).findFirst().orElse(null);
	}

	private Parent dialog(String text) throws TimeoutException {
		// Polls for up to 10 s since dialogs open asynchronously, then returns the root found.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> find(text) != null);
		return find(text);
	}

	/** a modal dialog's button, fired without waiting for what it opens */
	private void press(Parent dialog, String text) {
		Button button = robot.from(dialog).lookup((Button b) -> text.equals(b.getText())).queryButton();
		// runLater queues the fire, so a showAndWait started by the button does not block this
		// thread; waitForFxEvents then lets the queue drain.
		Platform.runLater(button::fire);
		WaitForAsyncUtils.waitForFxEvents();
	}

	private void closed(String text) throws TimeoutException {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> find(text) == null);
	}

	private static void waitFor(Callable<Boolean> condition) throws TimeoutException {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
	}

	@Test
	void pivotDragMovesTheObjectAndItsPathOpensFromTheAnimationDialog() throws Exception {
		RectangleNode other = add(() -> rect(300, 320, 420, 400));
		RectangleNode r = add(() -> rect(100, 100, 220, 180));
		fx(() -> { handler().addSlide(); return null; });
		double minX = fx(() -> r.getContentNode().getBoundsInParent().getMinX());
		Point2D from = robot.point(r.anchorCircle).query();
		// Target x is the other rectangle's corner handle, rounded, and y is 80 below the start,
		// so the drag lines up with that handle and the guide shows.
		Point2D to = new Point2D(Math.round(robot.point(other.corner).query().getX()), from.getY() + 80);
		robot.drag(r.anchorCircle).moveTo(to);
		// The presenter's guide is the line with a dash of 5.
		Line guide = robot.lookup((Line l) -> l.getStrokeDashArray().contains(5d)).query();
		assertTrue(guide.isVisible(), "guide line to the other object's aligned handle");
		robot.release(MouseButton.PRIMARY);
		assertFalse(guide.isVisible());
		// The object moves by the drag's x distance, within 3 pixels.
		assertEquals(minX + to.getX() - from.getX(), fx(() -> r.getContentNode().getBoundsInParent().getMinX()), 3);
		// The pivot drag stores a MoveDto in the current slide's DTO.
		assertTrue(animations(r).stream().anyMatch(MoveDto.class::isInstance));

		robot.doubleClickOn(r.anchorCircle);
		// A double click on the pivot opens the settings dialog, whose path button opens the path
		// dialog; that is checked by its label and then cancelled.
		press(dialog("进入和退出动画设置"), "运动路径");
		Parent path = dialog("运动路径修改");
		assertTrue(robot.from(path).lookup((Label l) -> "运动路径修改".equals(l.getText())).tryQuery().isPresent(),
				"the path between the two slides is shown");
		press(path, "取消");
		closed("运动路径修改");
	}

	@Test
	void pathOfAnObjectThatHasNotMovedPreviewsAndCloses() throws Exception {
		RectangleNode r = add(() -> rect(100, 100, 220, 180));
		fx(() -> { handler().addSlide(); return null; });
		robot.doubleClickOn(r.anchorCircle);
		press(dialog("进入和退出动画设置"), "运动路径");
		Parent path = dialog("运动路径修改");
		press(path, "预览");
		press(path, "确定");
		closed("运动路径修改");
		// Preview and confirm on an object that has not moved store no animation.
		assertTrue(animations(r).isEmpty());
	}

	@Test
	void sheerModePivotDragResizes() throws Exception {
		RectangleNode r = add(() -> rect(100, 100, 220, 180));
		mode(EditMode.SHEER);
		// In SHEER mode a pivot drag of (50, 30) resizes: width 120 + 50 = 170 and maxX 220 + 50 =
		// 270, with no move recorded.
		robot.drag(r.anchorCircle).moveBy(50, 30).drop();
		assertEquals(170, fx(() -> ((Rectangle) r.getContentNode()).getWidth()), 3);
		DraggableRectangleDto dto = (DraggableRectangleDto) fx(() -> handler().getSlide().getSlideDto().getChildren().get(0));
		assertEquals(270, dto.getMaxX(), 3);
		assertTrue(animations(r).isEmpty(), "resized, not moved");
	}

	@Test
	void flipAndRotateDialogStoreTheirSteps() throws Exception {
		RectangleNode r = add(() -> rect(100, 100, 220, 180));
		mode(EditMode.FLIP_UPDOWN);
		// A click in a flip mode stores a FlipDto at once, while a rotate mode opens the angle
		// dialog.
		robot.clickOn(r.anchorCircle);
		assertTrue(animations(r).stream().anyMatch(FlipDto.class::isInstance));

		mode(EditMode.ROTATE_COCKWISE);
		robot.clickOn(r.anchorCircle);
		Parent rotate = dialog(I18n.getBundle().getString("button.rotateclockwise.angle"));
		TextField angle = robot.from(rotate).lookup(".text-field").queryAs(TextField.class);
		String start = I18n.getBundle().getString("button.rotate.start");
		// The text "x" is rejected: the dialog stays open, shows the invalid label and stores no
		// RotateDto; "30" then stores one and closes the dialog.
		robot.interact(() -> angle.setText("x"));
		press(rotate, start);
		assertTrue(rotate.getScene().getWindow().isShowing());
		assertNotNull(robot.from(rotate).lookup((Label l) -> I18n.getBundle().getString("button.rotate.invalid").equals(l.getText())).query());
		assertFalse(animations(r).stream().anyMatch(RotateDto.class::isInstance));
		robot.interact(() -> angle.setText("30"));
		press(rotate, start);
		waitFor(() -> animations(r).stream().anyMatch(RotateDto.class::isInstance));
		assertFalse(rotate.getScene().getWindow().isShowing());
	}

	/** drag a handle onto another in one move with stick on and confirm the bind */
	private void stickDrop(AnchorHandle handle, AnchorHandle onto) throws Exception {
		robot.interact(() -> stick().setSelected(true));
		Point2D target = robot.point(onto).query();
		// Press and a raw mouse move with no release, so the bind dialog appears while the button
		// is still held; release comes after confirming.
		robot.moveTo(handle).press(MouseButton.PRIMARY);
		robot.robotContext().getMouseRobot().move(target);
		press(dialog(I18n.getBundle().getString("anchor.bind.tip")), "确定");
		robot.release(MouseButton.PRIMARY);
	}

	@Test
	void handleDragReshapesAndStickBindsSurviveTheReload() throws Exception {
		LineNode l = add(() -> LineNode.create(handler(), at(new DraggableLineDto(420, 380, 320, 280), 370, 330)));
		RectangleNode r = add(() -> rect(100, 100, 220, 180));
		// Dragging the corner by (40, 30) widens the rectangle from 120 to 160.
		robot.drag(r.corner).moveBy(40, 30).drop();
		assertEquals(160, fx(() -> ((Rectangle) r.getContentNode()).getWidth()), 1);
		robot.interact(() -> l.setSelected(true));
		stickDrop(l.findAnchor(AnchorType.END), r.corner);
		// The bind is recorded from the line's END to the rectangle's CORNER.
		assertTrue(handler().getAnchorBinds().contains(new AnchorBindDto(l.getId(), AnchorType.END, r.getId(), AnchorType.CORNER)));

		Line reloaded = fx(() -> {
			// After reload the rectangle is a new instance; moving its corner to (300, 250) must
			// carry the line's end there, so the bind is rebuilt from saved state.
			handler().reload();
			RectangleNode r2 = (RectangleNode) PrimaryPresenter.THE_CANVAS.lookup("#" + r.getId());
			assertNotSame(r, r2);
			r2.corner.setCenterX(300);
			r2.corner.setCenterY(250);
			return (Line) ((LineNode) PrimaryPresenter.THE_CANVAS.lookup("#" + l.getId())).getContentNode();
		});
		assertEquals(new Point2D(300, 250), new Point2D(reloaded.getEndX(), reloaded.getEndY()));
	}

	private static List<AnchorHandle> handles(Parent node) {
		return node.getChildrenUnmodifiable().stream().filter(AnchorHandle.class::isInstance).map(AnchorHandle.class::cast).toList();
	}

	@Test
	void joinedFreeDrawingsFollowEachOther() throws Exception {
		FreeDrawObject b = add(() -> FreeDrawObject.create(handler(), new DraggableFreeDrawDto(List.of(new XYDto(260, 380), new XYDto(350, 440)))));
		FreeDrawObject a = add(() -> FreeDrawObject.create(handler(), new DraggableFreeDrawDto(List.of(new XYDto(100, 300), new XYDto(200, 320)))));
		// Handles are taken in child order: index 1 of a as its end, index 0 of b as its start.
		AnchorHandle end = handles(a).get(1);
		AnchorHandle start = handles(b).get(0);
		stickDrop(end, start);
		// The bind works both ways: a's end x set to 280 moves b's start, and b's start y set to
		// 400 moves a's end.
		assertEquals(280, fx(() -> { end.setCenterX(280); return start.getCenterX(); }));
		assertEquals(400, fx(() -> { start.setCenterY(400); return end.getCenterY(); }));
	}

	@Test
	void drawingPlaysIntoASlideWithOnePointFewer() throws Exception {
		FreeDrawObject d = add(() -> FreeDrawObject.create(handler(), new DraggableFreeDrawDto(List.of(new XYDto(100, 300), new XYDto(200, 320), new XYDto(300, 340)))));
		DraggableFreeDrawDto next = (DraggableFreeDrawDto) fx(d::toDto);
		next.setDots(List.of(new XYDto(110, 310), new XYDto(210, 330)));
		// next has two dots against three; after playing, the first two handles reach 110 and 210
		// and the third stays at 300.
		List<Animation> moves = fx(() -> d.buildTransitions(null, next, Duration.millis(50), 1));
		fx(() -> { moves.forEach(Animation::play); return null; });
		waitFor(() -> moves.stream().allMatch(m -> m.getStatus() == Animation.Status.STOPPED));
		assertEquals(List.of(110.0, 210.0, 300.0), fx(() -> handles(d).stream().map(AnchorHandle::getCenterX).toList()));
	}

	@Test
	void freeDrawingNeedsTwoPointsAndKeepsEveryTenthAndTheLast() throws Exception {
		List<PathDto> one = List.of(new PathDto(5, 5, PathType.PATH_MOVE));
		fx(() -> assertThrows(IllegalArgumentException.class, () -> new FreeDrawObject(handler(), one, false, false)));
		// 25 points at x = 5, 15, ..., 245; indices 0, 10 and 20 (x 5, 105, 205) are kept, plus
		// the last, 24 (x 245).
		List<PathDto> points = IntStream.range(0, 25).mapToObj(i -> new PathDto(5 + i * 10, 5, PathType.PATH_MOVE)).toList();
		DraggableFreeDrawDto dto = (DraggableFreeDrawDto) fx(() -> new FreeDrawObject(handler(), points, false, false).toDto());
		assertEquals(List.of(5.0, 105.0, 205.0, 245.0), dto.getDots().stream().map(XYDto::getX).toList());
	}

	@Test
	void scribeDrawsTheOutlineThenShowsTheRectangle() throws Exception {
		DraggableRectangleDto dto = at(new DraggableRectangleDto(100, 100, 220, 180), 160, 140);
		// The rectangle enters with the SCRIBE in-animation.
		dto.setInAnmtType(InAnimation.SCRIBE.name());
		RectangleNode r = add(() -> RectangleNode.create(handler(), dto));
		Animation scribe = fx(() -> { Animation s = r.createShowAnimation(Duration.millis(800)); s.play(); return s; });
		// After 300 of 800 ms the content is hidden and the canvas has over 50 pixels whose alpha
		// byte (argb >>> 24) is nonzero; at the end the content shows and the canvas is hidden.
		waitFor(() -> scribe.getCurrentTime().toMillis() > 300);
		long inked = fx(() -> {
			assertFalse(r.getContentNode().isVisible());
			SnapshotParameters params = new SnapshotParameters();
			params.setFill(Color.TRANSPARENT);
			WritableImage shot = r.canvas.snapshot(params, null);
			return IntStream.range(0, (int) shot.getWidth() * (int) shot.getHeight())
					.filter(p -> shot.getPixelReader().getArgb(p % (int) shot.getWidth(), p / (int) shot.getWidth()) >>> 24 != 0).count();
		});
		assertTrue(inked > 50, "the pen has drawn part of the outline: " + inked);
		waitFor(() -> scribe.getStatus() == Animation.Status.STOPPED);
		assertTrue(fx(() -> r.getContentNode().isVisible() && !r.canvas.isVisible()));
	}

	@Test
	void editingAnImageGivesItTheSavedPicture() throws Exception {
		// A CloudServer on a free port (0), with API_HOST pointed at it and api.token set so
		// uploads carry a bearer header; the server stops in finally.
		HttpServer server = CloudServer.start(0, ROOT.toPath().resolve("t4-server"));
		ApiClient.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		System.setProperty("api.token", "t4");
		try {
			ImageNode n = add(() -> ImageNode.create(handler(), at(new DraggableImageDto("t4-picture.png", 100, 100, 180, 160), 140, 130)));
			robot.doubleClickOn(n.anchorCircle);
			Parent settings = dialog("进入和退出动画设置");
			press(settings, "编辑图片");
			press(dialog("在图上勾画出需要修改的部位"), "确定");
			closed("在图上勾画出需要修改的部位");
			DraggableImageDto edited = (DraggableImageDto) fx(n::toDto);
			String saved = edited.getFileName();
			// The edited picture keeps the 80 width (180 − 100) and gets a new PNG file name that
			// exists in the root directory and is what the ImageView shows.
			assertEquals(80, edited.getMaxX() - edited.getMinX(), 0.5);
			assertNotEquals("t4-picture.png", saved);
			assertTrue(saved.endsWith(".png") && new File(ROOT, saved).isFile());
			assertTrue(fx(() -> ((ImageView) n.getContentNode()).getImage().getUrl().endsWith(saved)));
			press(settings, "取消");
			closed("进入和退出动画设置");
		} finally {
			server.stop(0);
		}
	}

	@Test
	void frameAnimationShowsItsFramesInTurn() throws Exception {
		AnimationNode n = add(() -> AnimationNode.create(handler(), at(new DraggableAnimationDto(FRAMES, 100, 100, 140, 130), 120, 115)));
		List<String> shown = new ArrayList<>();
		Animation play = fx(() -> {
			ImageView view = (ImageView) n.getContentNode();
			shown.add(view.getImage().getUrl());
			view.imageProperty().addListener((o, old, image) -> shown.add(image.getUrl()));
			// The frame node yields one animation even with null slides, a null duration and zero
			// cycles.
			List<Animation> animations = n.buildTransitions(null, null, null, 0);
			assertEquals(1, animations.size());
			animations.get(0).play();
			return animations.get(0);
		});
		waitFor(() -> play.getStatus() == Animation.Status.STOPPED);
		// The URLs seen, the first plus one per change, cut to file names, must equal FRAMES, so
		// each frame is shown once and in turn.
		assertEquals(FRAMES, fx(() -> shown.stream().map(u -> u.substring(u.lastIndexOf('/') + 1)).collect(Collectors.toList())));
	}
}
