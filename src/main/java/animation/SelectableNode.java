/*
 * Base class for an editable slide object: it wraps one content node in an anchor pane and handles
 * selection, paint, dragging with snap-to-alignment, flips, rotation, entry and exit animations,
 * and saving to and loading from DTOs. The content node's transform list is split in two: entries
 * recorded in prevAnimations by captureTransforms or fromDto count as history, and entries after
 * them are this slide's own animations, which toDto saves. A drag runs dragTo for each mouse step,
 * which snaps through findAlignedPoint and moves the node. endDrag then turns the result into a
 * transform and fires a change through eventHandler. Static methods rebuild nodes from a SlideDto
 * and build the animations played between slides, and the static scale is shared by every node.
 */
package animation;

import com.jalderel.animation.paint.dto.AnchorBindDto;
import com.jalderel.animation.paint.dto.AnimationDto;
import com.jalderel.animation.paint.dto.DraggableAnimationDto;
import com.jalderel.animation.paint.dto.DraggableCompositionDto;
import com.jalderel.animation.paint.dto.DraggableEllipseDto;
import com.jalderel.animation.paint.dto.DraggableFreeDrawDto;
import com.jalderel.animation.paint.dto.DraggableImageDto;
import com.jalderel.animation.paint.dto.DraggableLineDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.DraggableRectangleDto;
import com.jalderel.animation.paint.dto.DraggableTextDto;
import com.jalderel.animation.paint.dto.FlipDto;
import com.jalderel.animation.paint.dto.MoveDto;
import com.jalderel.animation.paint.dto.RotateDto;
import com.jalderel.animation.paint.dto.SlideDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.jalderel.animation.slide.SlidePane;
import com.jalderel.animation.views.PrimaryPresenter;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.Toast;

import alignment.AnchorHandle;
import alignment.AnchorType;
import alignment.PlainAnchor;
import app.media.EmptyTransition;
import app.media.FlipRotateTransform;
import app.media.I18n;
import app.media.MatrixTransform;
import app.model.DialogAction;
import app.model.EditMode;
import app.model.InAnimation;
import app.model.OutAnimation;
import app.model.PathType;
import app.slide.EditorHost;
import app.slide.ScalableNode;
import app.slide.SlideEditorApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.FillTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.PathTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.StrokeTransition;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;
import javafx.util.Duration;
import javafx.util.Pair;

public abstract class SelectableNode extends AnchorPane implements EditorHost, ScalableNode {
	/**
	 * Observable selection flag that setSelected writes and isSelected reads.
	 */
	protected SimpleBooleanProperty selectedProperty = new SimpleBooleanProperty(false);
	protected SelectableNode linkedNode;
	/**
	 * Pivot handle. Its center is the rotation pivot, dragTo moves it to snapped points, and
	 * endDrag moves it with the content translate.
	 */
	protected PlainAnchor anchorCircle;
	/**
	 * Editor API that receives every change notification and anchor binding; it must be set before
	 * any call that fires a change.
	 */
	protected SlideEditorApi eventHandler;	
	/**
	 * Decides what dragTo and endDrag do for a pivot drag.
	 */
	private EditMode editMode = EditMode.MOVE;
	/**
	 * Last accepted drag point in parent-local integer coordinates. It is null between drags, so
	 * the first dragTo of a drag only records a starting point.
	 */
	private Point2D lastPoint = null;
	/**
	 * Center of the content, used as the flip axis (a reflection maps y to 2*centerY - y) and as
	 * the default move target.
	 */
	protected SimpleDoubleProperty centerX = new SimpleDoubleProperty(0);
	protected SimpleDoubleProperty centerY = new SimpleDoubleProperty(0);
	/**
	 * Transforms captured as history. toDto treats every transform past this list's size as
	 * belonging to this slide, and null counts as zero entries.
	 */
	private List<AnimationDto> prevAnimations = null;	
	/**
	 * Static and shared by all nodes; buildNode applies it to each node it creates.
	 */
	protected static double scale = 1.0;
	private InAnimation inAnimType = InAnimation.FadeIn;
	private OutAnimation outAnimType = OutAnimation.FadeOut;
	/**
	 * Length passed to the entry animation when its type has a length; fromDto restores it to 100
	 * when the DTO stores 0.
	 */
	private double inLength = 100;
	private double outLength = 100;
	ResourceBundle resources = I18n.getBundle();
	/**
	 * The canvas and hand image below are visible only while a scribe animation runs.
	 */
	protected Canvas canvas;	
	protected ImageView handView;
	/**
	 * True after setStroke and false after setFill. It selects which colour transition
	 * buildTransition builds and the stroke flag that toDto writes.
	 */
	private boolean strokeMode = false;
	private Paint fillPaint = Color.BLUE;
	private Paint strokePaint = Color.BLUE;
	private double lineWidth = 1;

	/**
	 * Must be called after the content node exists, because showPivot at the end shows that node.
	 * If the first hand image resource is missing, the second one is used and mirrored vertically
	 * with a Y scale of -1. Both images are fitted to 128 by 128.
	 */
	protected void initView() {
		canvas = new Canvas(35, 38);
		InputStream istream;
		boolean isOld = false;
		if((istream = this.getClass().getResourceAsStream("/img/hand.png")) == null){			
			 isOld=true;
			 istream = this.getClass().getResourceAsStream("/pen-512.png");
		}
		Image handImg = new Image(istream);
		handView = new ImageView(handImg);
		if(isOld){
			handView.setScaleX(1);
			handView.setScaleY(-1);
		}		
		handView.setFitWidth(128);
		handView.setFitHeight(128);

		// Canvas and hand are added after the content so they draw on top of it during scribing;
		// showPivot hides them straight away.
		this.getChildren().addAll(canvas, handView);
		showPivot();
	}

	/**
	 * Starts a scribe run: it wipes the canvas, shows canvas and hand, and hides the real content
	 * so the strokes drawn on the canvas stand in for it until showPivot runs. The base version
	 * only receives translate, which is the same offset the scribe paths were built with.
	 */
	protected void clearDrawing(XYDto translate) {
		canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.setVisible(true);
		handView.setVisible(true);
		getContentNode().setVisible(false);
	}
	
	/**
	 * Returns to normal display. It runs at the end of initView and when a scribe animation
	 * finishes, and it resets the canvas to its initial 35 by 38 size.
	 */
	final protected void showPivot() {
		canvas.setWidth(35);
		canvas.setHeight(38);
		canvas.setVisible(false);
		handView.setVisible(false);
		getContentNode().setVisible(true);
	}
	
	/**
	 * The node id is the key matched against DTO ids in slide transitions and anchor bindings.
	 */
	@Override
	public final String getLabel() {
		return this.getId();
	}
	
	@Override
	public void setSelected (boolean selected) {
		if(selected) toFront();
		selectedProperty.set(selected);
	}
	@Override
	public final boolean isSelected() {
		return selectedProperty.get();
	}
	
	@Override
	public boolean hitTest(MouseEvent event, Point2D screenPoint) {
		if(event.getTarget() == this.getContentNode()) return true;
		Bounds bound = this.getContentNode().getBoundsInParent();
		
		return this.getContentNode().getParent().localToScreen(bound).contains(screenPoint);
	}
	
	@Override
	public void setEditMode(EditMode model) {
		this.editMode = model;		
	}
	
	@Override
	public boolean isStrokeMode() {
		return strokeMode;
	}
	
	@Override
	public Color getFillColor() {
		if(this.fillPaint instanceof Color) return (Color)this.fillPaint;
		return Color.BLUE;
	}
	
	@Override
	public double getLineWidth() {
		return lineWidth;
	}
	
	@Override
	public EditMode getEditMode() {	
		return editMode;
	}
	
	@Override
	public void setFill(Paint value, double width, boolean change) {
		strokeMode = false;
		fillPaint = value;
		lineWidth = width;
		if(this.getContentNode() instanceof Shape && !(this.getContentNode() instanceof Text)){
			Shape shape = (Shape) this.getContentNode();
			shape.setFill(value);
		}
		
		if(change){
			eventHandler.fireChange(this.getId(), PathType.FILL);
		}
	}
		
	@Override
	public void setStroke(Paint value, double width, boolean change) {
		strokeMode = true;
		fillPaint = value;
		strokePaint = value;
		lineWidth = width;
		if(this.getContentNode() instanceof Shape && !(this.getContentNode() instanceof Text)){
			Shape shape = (Shape) this.getContentNode();
			shape.setStroke(value);
			shape.setStrokeWidth((width));
			shape.setFill(Color.TRANSPARENT);
		}
		toFront();
		if(change){
			eventHandler.fireChange(this.getId(), PathType.STROKE);
		}
	}
	
	@Override
	public void captureTransforms() {
		prevAnimations = new ArrayList<>();
		for(Transform transform : getContentNode().getTransforms()){
			if(transform instanceof FlipRotateTransform) {
				FlipRotateTransform rotate = (FlipRotateTransform)transform;
				prevAnimations.add(new RotateDto(new XYDto(rotate.getPivotX(), 
						rotate.getPivotY()), rotate.getAngle(), new XYDto(
								rotate.getStartX(), rotate.getStartY()), 
								rotate.getOffset(), false, rotate.isFlipX(), rotate.isFlipY()));
			}else if(transform instanceof MatrixTransform){
				MatrixTransform matrix = (MatrixTransform)transform;
				prevAnimations.add(new MoveDto(matrix.getTx(), 
						matrix.getTy(), matrix.getPivotX(), matrix.getPivotY()));
			}else if(transform instanceof Affine){
				Affine affine = (Affine)transform;
				if((affine.getMxx() == -1 && affine.getMyy() == 1) || (affine.getMxx() == 1 && affine.getMyy() == -1)){
					prevAnimations.add(new FlipDto(affine.getMxx(), affine.getMxy(), affine.getTx(),
							affine.getMyx(), affine.getMyy(), affine.getTy()));
				}
			}
		
		}
	}
	
	@Override
	public void setScale(double scale) {
		SelectableNode.scale = scale;		
		this.anchorCircle.setRadius(scale * 10);
	}	
	
	@Override
	public AnchorHandle findAlignedAnchor(Object obj,
			double newCenterX, double newCenterY, double sceneX, double sceneY
			) {
		this.anchorCircle.setCenterX(centerX.get());
		this.anchorCircle.setCenterY(centerY.get());
		
		Pair<Point2D, AnchorHandle> pair = this.findAlignedPoint(sceneX, sceneY);		
		return pair.getValue();
	}
	
	@Override
	public final boolean dragTo(double sceneX, double sceneY) {
		Pair<Point2D, AnchorHandle> pair = this.findAlignedPoint(sceneX, sceneY);
		Point2D alignedPoint = pair.getKey();
		// A snapped point replaces the raw scene point for the rest of this step and moves the
		// pivot handle onto it.
		if(alignedPoint != null){
			sceneX = alignedPoint.getX();
			sceneY = alignedPoint.getY();
			Point2D localCoords = this.getParent().sceneToLocal(sceneX, sceneY);
			this.anchorCircle.setCenterX(localCoords.getX());
			this.anchorCircle.setCenterY(localCoords.getY());
		}
		
		if(this.editMode.equals(EditMode.MOVE)) {
			// Deltas come from truncated coordinates: with lastPoint (10, 20) and a new local
			// point (13.7, 18.2), newX and newY become 13 and 18, giving a change of (3, -2).
			Point2D newP0 = this.getParent().sceneToLocal(new Point2D(sceneX, sceneY));			
			int newX = (int)newP0.getX();
			int newY = (int)newP0.getY();
			if(this.lastPoint != null) {
				int changeX = newX - (int)this.lastPoint.getX();
				int changeY = newY - (int)this.lastPoint.getY();
				// The move is refused when adding the delta to the node's size would exceed the
				// canvas's preferred width or height.
				if((this.getBoundsInParent().getWidth() + changeX <= 
						PrimaryPresenter.THE_CANVAS.getPrefWidth()) &&
						(this.getBoundsInParent().getHeight() + changeY <= 
						PrimaryPresenter.THE_CANVAS.getPrefHeight())){
					if(isPlacementValid(changeX, changeY, newX, newY, false)) {
						this.translateBy(changeX, changeY);
						this.lastPoint = new Point2D(newX, newY);
						return true;
					}
				}
			} else {
				this.lastPoint = new Point2D(newX, newY);
			}
		}else if(this.editMode.equals(EditMode.SHEER)){			
			Point2D newP0 = this.getParent().sceneToLocal(new Point2D(sceneX, sceneY));			
			int newX = (int)newP0.getX();
			int newY = (int)newP0.getY();
			if(this.lastPoint != null) {
				int changeX = newX - (int)this.lastPoint.getX();
				int changeY = newY - (int)this.lastPoint.getY();
				if((this.getBoundsInParent().getWidth() + changeX <= 
						PrimaryPresenter.THE_CANVAS.getPrefWidth()) &&
						(this.getBoundsInParent().getHeight() + changeY <= 
						PrimaryPresenter.THE_CANVAS.getPrefHeight())){
					if(isPlacementValid(changeX, changeY, newX, newY, false)) {
						this.moveBy(changeX, changeY);
						this.lastPoint = new Point2D(newX, newY);
						return true;
					}
				}
			} else {
				this.lastPoint = new Point2D(newX, newY);
			}
		}else{
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Scans the other SelectableNodes on the canvas, skipping this one by id, and keeps the
	 * candidate closest along the aligned axis. A candidate within 1 on x competes on y distance,
	 * and alignedY is set to 0, which means "keep sceneY". For example, sceneX=100.4, sceneY=50
	 * and a candidate (100, 80) give alignedX 100 and minDiff 30, so the point becomes (100, 50).
	 * A candidate within 1 on y works the same way with the axes swapped.
	 */
	private Pair<Point2D, AnchorHandle> findAlignedPoint(double sceneX, double sceneY) {
		boolean aligned = false;
		Point2D alignedPoint = null;
		AnchorHandle alignedCircle = null;
		double minDiff = Double.MAX_VALUE;		
		double alignedX = 0;
		double alignedY = 0;
		XYDto alignedXYDto = null;
		for(Node node : PrimaryPresenter.THE_CANVAS.getChildren()){
			if(node instanceof SelectableNode){
				SelectableNode dragObj = (SelectableNode)node;
				String id = dragObj.getId();
				// Every canvas child that is a SelectableNode needs a non-null id here.
				if(!id.equals(this.getId())) {
					Pair<XYDto, AnchorHandle> alignPair = dragObj.findAlignment(sceneX, sceneY);
					XYDto xy;
					if (alignPair!= null && (xy = alignPair.getKey()) != null) {
						if(isNear(sceneX, xy.getX()) && Math.abs(xy.getY() - sceneY) < minDiff) {
							alignedX = xy.getX();
							alignedY = 0;
							alignedCircle = alignPair.getValue();
							alignedXYDto = xy;
							minDiff = Math.abs(xy.getY() - sceneY);
						}
						if(isNear(sceneY, xy.getY()) && Math.abs(xy.getX() - sceneX) < minDiff) {
							alignedY = xy.getY();
							alignedX = 0;
							alignedCircle = alignPair.getValue();
							alignedXYDto = xy;
							minDiff = Math.abs(xy.getX() - sceneX);
						}
						aligned = true;						
					}
					
				}
			}
		}
		
		// alignedXYDto is set only when one of the two nearness tests passed. In that case a guide
		// is drawn from the scene point to the matched anchor; otherwise any guide is hidden.
		if(aligned && alignedXYDto != null) {
			PrimaryPresenter.PRIMARY_PRESENTER.alignDraw(sceneX, sceneY, alignedXYDto.getX(), alignedXYDto.getY());
			alignedPoint = new Point2D(alignedX == 0? sceneX : alignedX,
					alignedY == 0? sceneY : alignedY);
		}else{
			PrimaryPresenter.PRIMARY_PRESENTER.hideAlign();
		}		
		
		return new Pair<Point2D, AnchorHandle>(alignedPoint, alignedCircle);
	}
	
	/**
	 * Returns a candidate alignment point in scene coordinates with its handle, or null when this
	 * node has none to offer.
	 */
	abstract Pair<XYDto, AnchorHandle> findAlignment(double sceneX, double sceneY);
	
	/**
	 * Applies a SHEER-mode drag delta; does nothing in this class.
	 */
	protected void moveBy(int changeX, int changeY) {}	
	
	@Override
	public void editAnchor(AnchorHandle anchor) {}
	
	@Override
	public void showAnimationDialog() {
		final Dialog<DialogAction> dialog = new Dialog<>();
		final Label message = new Label("进入和退出动画设置");
		message.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
		final Label inLenMessage = new Label("进入距离");
		final TextField inLenText = new TextField(inLength + "");
		// A length is committed only when its field loses focus. An entry that is not a number
		// shows a toast and keeps the previous value.
		inLenText.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if(!newValue){
				try{
					inLength = Double.parseDouble(inLenText.getText());
				}
				catch(NumberFormatException e1){
					new Toast(resources.getString("button.changeDuration.error")).show();
				}
			}
		});
		if(inAnimType.hasLength()){
			inLenMessage.setVisible(true);
			inLenText.setVisible(true);
		}else{
			inLenMessage.setVisible(false);
			inLenText.setVisible(false);
		}
				
		final Label inMessage = new Label("进入动画");
		final ListView<String> inListView = new ListView<String>(FXCollections.observableList(
				InAnimation.namesFor(this.hasCustomAnimation())));
		inListView.setPrefHeight(200);
		inListView.setPrefWidth(80);
		inListView.getSelectionModel().select(this.inAnimType == null? InAnimation.FadeIn.getName() : this.inAnimType.getName());
		inListView.getSelectionModel().selectedItemProperty().addListener(
				(observable, oldValue, newValue) -> {
					// Names that do not resolve to a type are ignored.
					InAnimation item = InAnimation.fromName(newValue);
					if(item != null){
						inAnimType = item;
						if(inAnimType.hasLength()){
							inLenMessage.setVisible(true);
							inLenText.setVisible(true);
						}else{
							inLenMessage.setVisible(false);
							inLenText.setVisible(false);
						}
						Animation animation = this.createShowAnimation(new Duration(2000));
						if(animation != null) animation.play();
					}
				}
			);
		
		
		final Label outLenMessage = new Label("退出距离");
		final TextField outLenText = new TextField(outLength + "");
		// Same focus-loss commit as the entry length field, for the exit length.
		outLenText.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if(!newValue){
				try{
					outLength = Double.parseDouble(outLenText.getText());
				}
				catch(NumberFormatException e1){
					new Toast(resources.getString("button.changeDuration.error")).show();
				}
			}
		});
		if(outAnimType.hasLength()){
			outLenMessage.setVisible(true);
			outLenText.setVisible(true);
		}else{
			outLenMessage.setVisible(false);
			outLenText.setVisible(false);
		}
		
		final Label outMessage = new Label("退出动画");				
		final ListView<String> outListView = new ListView<String>(FXCollections.observableList(
				OutAnimation.names()));
		outListView.setPrefHeight(200);
		outListView.setPrefWidth(80);
		outListView.getSelectionModel().select(this.outAnimType == null? OutAnimation.FadeOut.getName() : this.outAnimType.getName());
		outListView.getSelectionModel().selectedItemProperty().addListener(
				(observable, oldValue, newValue) -> {
					OutAnimation item = OutAnimation.fromName(newValue);
					if(item != null){
						outAnimType = item;
						if(outAnimType.hasLength()){
							outLenMessage.setVisible(true);
							outLenText.setVisible(true);
						}else{
							outLenMessage.setVisible(false);
							outLenText.setVisible(false);
						}
						Animation animation = this.createHideAnimation(new Duration(2000));
						if(animation != null) animation.play();
					}
				}
			);
		dialog.setTitle(message);
		VBox left = new VBox(inMessage, inListView, inLenMessage, inLenText);			
		VBox right = new VBox(outMessage, outListView,  outLenMessage, outLenText);
		right.setPadding(new Insets(0, 0, 0, 10));
		Button showMovePath = new Button("运动路径");
		showMovePath.setOnAction((event) -> {
			dialog.setResult(DialogAction.MOVE_PATH);
			dialog.hide();
		});
		// A subclass can add an extra pane under the lists; null means there is none.
		Pane customize = createCustomPane(dialog);
		if(customize == null){
			VBox vbox = new VBox(new HBox(left, right), showMovePath);
			vbox.setSpacing(10);
			dialog.setContent(vbox);
		}else{
			VBox vbox = new VBox(new HBox(left, right), showMovePath, customize);
			vbox.setSpacing(10);
			dialog.setContent(vbox);
		}		
		Button okButton = new Button("确定");
		okButton.setOnAction((event) -> {			
			this.canInit();
			eventHandler.fireChange(this.getId(), PathType.INIT);
			dialog.setResult(DialogAction.OK_BUTTON);
			dialog.hide();			
		});
		Button cancelButton = new Button("取消");
		cancelButton.setOnAction((event) -> {
			dialog.setResult(DialogAction.CANCEL_BUTTON);
			dialog.hide();			
		});
		dialog.getButtons().addAll(okButton, cancelButton);
		// Blocks until a button hides the dialog. The result is empty when the dialog closes
		// without any result set.
		Optional<DialogAction> action = dialog.showAndWait();		
		if (action.isPresent()) {
			this.handleDialogAction(action.get());
		}
	}
	
	/**
	 * Hook for an extra pane in the animation dialog; the base class adds none.
	 */
	protected Pane createCustomPane(Dialog<DialogAction> dialog){
		return null;
	}
	
	/**
	 * Called just before INIT fires from the OK button; returns true in the base class.
	 */
	protected boolean canInit(){
		return true;
	}
	
	/**
	 * Opens the path editor with the node's DTO pair from the editor API and the current scroll
	 * position. On a result, the transform list is rebuilt as the history followed by the edited
	 * path, which replaces this slide's previous transforms. The order matters because toDto
	 * splits the list at the history's size.
	 */
	protected void handleDialogAction(DialogAction action){
		if(action.equals(DialogAction.MOVE_PATH)){			
			Pair<DraggableObjectDto, DraggableObjectDto> dtoPair = eventHandler.findDraggables(this.getId());
			Optional<List<AnimationDto>> result = new PathEditDialog(dtoPair, eventHandler.getScrollPosition()).showAndWait();
			if (result.isPresent()) {
				this.getContentNode().getTransforms().clear();//先清除再加回来
				this.getContentNode().getTransforms().addAll(AnimationDto.genTransforms(prevAnimations));
				this.getContentNode().getTransforms().addAll(AnimationDto.genTransforms(result.get()));
				eventHandler.fireChange(this.getId(), PathType.PATH_MOVE);
			}
		}
	}
	
	/**
	 * When true, the animation dialog lists custom entry animations as well.
	 */
	protected boolean hasCustomAnimation(){
		return false;
	}
	
	@Override
	public void endDrag(boolean isPivot) {
		PrimaryPresenter.PRIMARY_PRESENTER.hideAlign();
		if(isPivot) {
			if(this.editMode.equals(EditMode.MOVE) || this.editMode.equals(EditMode.SHEER)) {
				// Resets lastPoint so the next drag starts fresh in dragTo.
				lastPoint = null;
				
				double x = this.getContentNode().getTranslateX();
				double y = this.getContentNode().getTranslateY();
				// A translate under 0.0001 on both axes means no move, so nothing is recorded and
				// no change event fires.
				if(Math.abs(x) < 0.0001 && Math.abs(y) < 0.0001) return;
				
				
				// The move is converted to coordinates before the existing transforms. The
				// MatrixTransform keeps both that converted offset and the raw translate x and y.
				XYDto calPoint = AnimationDto.genReverse4Rotate(
						this.getContentNode().getTransforms(), x, y, this);
								
				MatrixTransform affine = new MatrixTransform(1, 0, 
						calPoint.getX(), 
						0, 1, 
						calPoint.getY(),
						x,
						y);
				this.getContentNode().getTransforms().add(affine);
												
				// Translate is cleared once the move lives in the transform list; otherwise it
				// would be applied twice.
				this.getContentNode().setTranslateX(0);
				this.getContentNode().setTranslateY(0);
				eventHandler.fireChange(this.getId(), PathType.PATH_MOVE);
				
				updateCenterChain();
			}else if(this.editMode.equals(EditMode.FLIP_UPDOWN)){
				this.flip(true);
			}else if(this.editMode.equals(EditMode.FLIP_LEFTRIGHT)){
				this.flip(false);
			}else if(this.editMode.equals(EditMode.ROTATE_COCKWISE) || 
					this.editMode.equals(EditMode.ROTATE_UNCOCKWISE)){
				this.showRotateDialog();
			}
		}else {
			eventHandler.fireChange(this.getId(), PathType.SIZE);
		}
	}	
	
	//Update all centerX & CenterY for whole transform parents
	private void updateCenterChain() {
		SelectableNode node = this;
		while(true){
			node.anchorCircle.setCenterX(node.centerX.get() + node.getContentNode().translateXProperty().get());
			node.anchorCircle.setCenterY(node.centerY.get() + node.getContentNode().translateYProperty().get());
			if(node.getParent() != null && node.getParent() instanceof Group && 
					node.getParent().getParent() != null && node.getParent().getParent() instanceof SelectableNode){
				node = (SelectableNode)node.getParent().getParent();
			}else{
				break;
			}
		}
	}
	
	/**
	 * Up-down reflects about the line y = centerY, so with centerY 40 a point at y 10 maps to 70.
	 * Left-right reflects about x = centerX. The change is recorded as a FLIP event.
	 */
	private void flip(boolean updown) {
		Affine affine;
		if(updown){
			affine = new Affine(1, 0, 0.0001, 0, -1, centerY.get() *2);
		}else{
			affine = new Affine(-1, 0, centerX.get() * 2, 0, 1, 0.0001);
		}
		this.getContentNode().getTransforms().add(affine);
		eventHandler.fireChange(this.getId(), PathType.FLIP);
	}
	
	/**
	 * The edit mode sets the title and the direction. A blank or non-numeric entry shows the
	 * invalid message and keeps the dialog open. Cancel leaves the result empty, so no rotation
	 * happens.
	 */
	final protected void showRotateDialog() {
		String titleText = resources.getString("button.rotateclockwise.angle");
		boolean cockwise = true;
		if(this.editMode.equals(EditMode.ROTATE_UNCOCKWISE)){
			titleText = resources.getString("button.rotateanticlockwise.angle");
			cockwise = false;
		}
		final TextField angleText = new TextField();
		final Dialog<Double> dialog = new Dialog<>();		
		final Label message = new Label(titleText);
		message.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
		dialog.setTitle(message);
		dialog.setContent(angleText);
		Button okButton = new Button(resources.getString("button.rotate.start"));
		okButton.setOnAction((event) -> {
			// Setting a null result without hiding keeps the dialog open for another try.
			if(angleText.getText() == null || angleText.getText().trim().equals("")){
				message.setText(resources.getString("button.rotate.invalid"));
				dialog.setResult(null);
			}else{
				try{
					double d = Double.parseDouble(angleText.getText());
					dialog.setResult(d);
					dialog.hide();
				}
				catch(NumberFormatException e1){
					message.setText(resources.getString("button.rotate.invalid"));
					dialog.setResult(null);
				}
			}
			
		});
		Button cancelButton = new Button(resources.getString("dialog.export.cancelbutton"));
		cancelButton.setOnAction((event) -> {
			dialog.setResult(null);
			dialog.hide();
		});
		dialog.getButtons().addAll(okButton, cancelButton);
		// Puts the caret in the angle field as soon as the dialog shows.
		dialog.setOnShown(event -> {			
			angleText.requestFocus();
		});
		Optional<Double> result = dialog.showAndWait();
		if(result.isPresent()){
			this.rotate(cockwise, result.get());
		}
	}
	
	/**
	 * Pivots on the handle center, and a counter-clockwise rotation negates the angle. Existing
	 * flips, returned as (up-down, left-right), mirror the pivot into the start point. With
	 * centerY 40, pivot (30, 10) and an up-down flip, the start becomes about (30, 70), with x
	 * moved by 0.0001.
	 */
	private void rotate(boolean cockwise, double dAngle) {
		double pivotX = this.anchorCircle.getCenterX(); 
		double pivotY = this.anchorCircle.getCenterY();
		double angle = cockwise? dAngle : -dAngle;
		// Angle the timeline animates to; each flip reverses its direction
		double targetAngle = angle;
		double[] originalPoints = new double[]{pivotX, pivotY};
		Pair<Boolean, Boolean> flip = AnimationDto.genReverse4MoveFlip(this.getContentNode().getTransforms());
		if(flip.getKey()){
			targetAngle = -targetAngle;
			Affine affine = new Affine(1, 0, 0.0001, 0, -1, centerY.get() * 2);
			
			double[] flipedPoints = new double[2];
			affine.transform2DPoints(originalPoints, 0, flipedPoints, 0, 1);
			originalPoints = flipedPoints;
		}
		if(flip.getValue()){
			targetAngle = -targetAngle;
			Affine affine = new Affine(-1, 0,  centerX.get() * 2, 0, 1, 0.0001);
			
			double[] flipedPoints = new double[2];
			affine.transform2DPoints(originalPoints, 0, flipedPoints, 0, 1);
			originalPoints = flipedPoints;
		}
		
		// Built with the signed requested angle, the mirrored start point and both flip flags,
		// then added to the content's transforms.
		FlipRotateTransform rotateTransform = new FlipRotateTransform(
				0, pivotX, pivotY, angle, originalPoints[0], originalPoints[1],
				flip.getKey(), flip.getValue());
		this.getContentNode().getTransforms().add(rotateTransform);
		
		// Turns the transform to targetAngle over 0.1 s. ROTATE fires only when the timeline
		// finishes, so listeners see the final angle.
		Timeline rotateTimeline = new Timeline(new KeyFrame(Duration.seconds(0.1), 
				new KeyValue(rotateTransform.angleProperty(), targetAngle)));
		rotateTimeline.setCycleCount(1);
		rotateTimeline.setOnFinished(event -> {
			eventHandler.fireChange(this.getId(), PathType.ROTATE);			
		});
		rotateTimeline.play();
	}
	
	@Override
	final public void linkHandles(String sourceId, AnchorType sourceType, 
			String targetId, AnchorType targetType) {
		this.eventHandler.bindAnchors(sourceId, sourceType, targetId, targetType);
	}
	
	
	/**
	 * Compares the current state with the target DTO. Layout position is keyed when either
	 * coordinate differs, and stroke width is keyed when it differs. A 2 s fill or stroke colour
	 * transition is added, chosen by strokeMode, when the current paint is a Color whose string
	 * differs from the DTO paint. The DTO's own animations are generated relative to
	 * getMoveTarget. Callers receive the key values and transitions separately from that
	 * animation; addStepTimeline turns key values into a timeline.
	 */
	protected Pair<Pair<List<KeyValue>, List<Transition>>, 
		Animation> buildTransition(DraggableObjectDto preDod, DraggableObjectDto dto, 
			Duration time) {
		List<KeyValue> keyValueList = new ArrayList<>();
		List<Transition> transitionList = new ArrayList<>();
		if(dto.getPanelX() != this.getLayoutX() || dto.getPanelY() != this.getLayoutY()){
			keyValueList.add(new KeyValue(this.layoutXProperty(), dto.getPanelX()));
			keyValueList.add(new KeyValue(this.layoutYProperty(), dto.getPanelY()));
		}
		if(this.getContentNode() instanceof Shape){
			Shape shape = (Shape) this.getContentNode();
			if(shape.getStrokeWidth() != dto.getWidth()){
				keyValueList.add(new KeyValue(shape.strokeWidthProperty(), dto.getWidth()));
			}
			if(!strokeMode && shape.getFill() != null && !shape.getFill().toString().equals(dto.getPaint()) &&		
					shape.getFill() instanceof Color){
				FillTransition fillTransition = new FillTransition(Duration.seconds(2), shape);
				fillTransition.setFromValue((Color)shape.getFill());
				fillTransition.setToValue(Color.valueOf(dto.getPaint()));
				fillTransition.setCycleCount(1);
				transitionList.add(fillTransition);
			}else if(strokeMode && shape.getStroke() != null && !shape.getStroke().toString().equals(dto.getPaint()) &&		
					shape.getStroke() instanceof Color){
				StrokeTransition fillTransition = new StrokeTransition(Duration.seconds(2), shape);
				fillTransition.setFromValue((Color)shape.getStroke());
				fillTransition.setToValue(Color.valueOf(dto.getPaint()));
				fillTransition.setCycleCount(1);
				transitionList.add(fillTransition);
			}				
		}

		MoveTo moveTo = this.getMoveTarget(preDod);
		
		Animation animation = AnimationDto.genAnimation(
				this.getContentNode(), dto.getThisAnimations(), 
					time, moveTo.getX(), moveTo.getY());
		return new Pair<>(new Pair<>(keyValueList, transitionList), animation);		
	}
	
	/**
	 * With no previous DTO, the node's current center is used; otherwise the previous slide's
	 * stored center.
	 */
	public MoveTo getMoveTarget(DraggableObjectDto preDod) {
		if(preDod == null){
			return new MoveTo(this.centerX.get(), this.centerY.get());
		}else{
			return new MoveTo(preDod.getCenterMeX(), preDod.getCenterMeY());
		}		
	} 
	
	@Override
	public Animation createHideAnimation(Duration time) {
		if(this.outAnimType == null){
			FadeTransition trans = new FadeTransition(time , this.getContentNode());
			trans.setFromValue(1);
			trans.setToValue(0);
			return trans;
		}else{
			return outAnimType.createAnimation(this.getContentNode(), time, outLength);
		}		
	}
	
	@Override
	public Animation createShowAnimation(Duration time) {
		if(this.inAnimType == null){
			FadeTransition trans = new FadeTransition(time, this.getContentNode());
			trans.setFromValue(0);
			trans.setToValue(1);
			return trans;
		}else if(this.inAnimType.equals(InAnimation.SCRIBE)){
			XYDto translate = AnimationDto.findTranslateDto(this.getContentNode().getTransforms());
			Animation added = createScribeAnimation(time, translate);
			if(added == null){
				FadeTransition trans = new FadeTransition(time, this.getContentNode());
				trans.setFromValue(0);
				trans.setToValue(1);
				return trans;
			}else{
				return added;
			}
		}else{
			return inAnimType.createAnimation(this.getContentNode(), time, inLength);
		}		
	}
	
	/**
	 * With no scribe paths it fades in. Otherwise the content is hidden and drawn path by path.
	 * Several paths run one after another, each getting an equal share of the time; 3 s over 3
	 * paths gives 1 s each. showPivot runs when the whole sequence finishes.
	 */
	protected Animation createScribeAnimation(Duration time, XYDto translate) {
		List<Path> scribePaths = this.getScribePaths(translate);
		if(scribePaths == null || scribePaths.size() == 0){
			//If not support scribe, play fade in  
			FadeTransition trans = new FadeTransition(time, this.getContentNode());
			trans.setFromValue(0);
			trans.setToValue(1);
			return trans;
		} else {
			clearDrawing(translate);
			if(scribePaths.size() == 1) {
				Path scribePath = scribePaths.get(0);
				Animation scribe = createPathAnimation(scribePath, time, translate);
				scribe.setOnFinished(event -> {
					showPivot();
				});
				return scribe;
			}else{
				List<Animation> scribes = new ArrayList<>();
				for(Path path : scribePaths){
					scribes.add(createPathAnimation(path, time.divide(scribePaths.size()), translate));
				}
				SequentialTransition st = new SequentialTransition(scribes.toArray(new Animation[0]));
				st.setOnFinished(event -> {
					showPivot();
				});
				return st;
			}
			
		}
	}	
	
	/**
	 * Returns null in the base class, which makes scribe fall back to a fade.
	 */
	protected List<Path> getScribePaths(XYDto translate){
		return null;
	}
	
	/**
	 * Moves the hand image along the path. A listener on the transition's current time gets this
	 * node, the start position, the translate and the canvas context for drawing the stroke.
	 */
	private Animation createPathAnimation(Path scribePath, Duration time, XYDto translate){
		Point2D startPos = getStartPosition();
		GraphicsContext gc = canvas.getGraphicsContext2D();		
		PathTransition pathTransition = new PathTransition(time, scribePath, handView);
		
		pathTransition.currentTimeProperty().addListener(
				new ScribeStrokeListener(this, startPos, translate, gc));
		return pathTransition;
	}	
	
	/**
	 * Start point passed to the scribe stroke listener; the origin in the base class.
	 */
	protected Point2D getStartPosition(){
		return new Point2D(0, 0);
	}
	
	/**
	 * Need to run animation in slide when slides changed
	 */
	public static Animation playSlideOut(SlidePane slide, AnchorPane TheCanvas, 
			SlideDto dto, boolean playnow) {
		// tobeDeleted is never filled here, so removeNodes only advances the slide. Animation
		// nodes add their own transitions. Every other node gets an instant hide and then a show
		// over the slide duration.
		List<Node> tobeDeleted = new ArrayList<>();
		List<Animation> tlsDelete = new ArrayList<>();
		List<Animation> tlsAdd = new ArrayList<>();
		for(Node node : TheCanvas.getChildren()){
			if(node instanceof ScalableNode){
				ScalableNode dragObj = (ScalableNode)node;
				if(node instanceof AnimationNode){
					tlsAdd.addAll(dragObj.buildTransitions(null, null, null, 0));
				} else {
					tlsDelete.add(dragObj.createHideAnimation(Duration.seconds(0)));
					tlsAdd.add(dragObj.createShowAnimation(Duration.seconds(dto.getThisDuration())));
				}
			}
		}
		
		// Only hides gives one parallel set, only shows gives another, and both are played in
		// sequence with the hides first. With playnow false the animation is returned unplayed and
		// no goNext handler is attached.
		if(tlsDelete.size() > 0 || tlsAdd.size() > 0){
			ParallelTransition ptDelete = null;
			if(tlsDelete.size() > 0){
				ptDelete = new ParallelTransition(tlsDelete.toArray(new Animation[0]));
				ptDelete.setCycleCount(1);
				ptDelete.setAutoReverse(false);
				if(tlsAdd.size() <= 0){
					if(playnow){
						ptDelete.setOnFinished((event) -> {
							removeNodes(tobeDeleted, slide, TheCanvas, true);					
						});
						ptDelete.play();
					}
					return ptDelete;
				}
			}
			
			ParallelTransition ptAdd = null;
			if(tlsAdd.size() > 0){
				ptAdd = new ParallelTransition(tlsAdd.toArray(new Animation[0]));
				ptAdd.setCycleCount(1);
				ptAdd.setAutoReverse(false);
				if(tlsDelete.size() <= 0){
					if(playnow){
						ptAdd.setOnFinished((event) -> {
							removeNodes(tobeDeleted, slide, TheCanvas, true);					
						});
						ptAdd.play();
					}
					return ptAdd;
				}
			}
			
			SequentialTransition st = new SequentialTransition(new Animation[]{ptDelete, ptAdd});
			if(playnow){
				st.setOnFinished((event) -> {
					removeNodes(tobeDeleted, slide, TheCanvas, true);					
				});
				st.play();
			}
			return st;
		}else{
			//Directly remove nodes
			if(playnow){
			   removeNodes(tobeDeleted, slide, TheCanvas, true);
			}
			return null;
		}
	}	
	
	/**
	 * Nodes in both slides animate from their previous DTO to the new one. Nodes missing from the
	 * new slide hide over the old slide's delete duration and are queued for removal. DTOs without
	 * a node are created, which adds them to the canvas, and then shown. A scroll timeline, when
	 * given, joins the main set. Each finishing handler calls removeNodes with first=false.
	 */
	public static Animation playSlideTransition(SlidePane slide, AnchorPane TheCanvas, 
			SlideDto preDto, SlideDto dto, Timeline scrollTimeline, int subTimes, boolean playnow) {
		List<Animation> dls = new ArrayList<>();
		List<Animation> tls = new ArrayList<>();		
		if(scrollTimeline != null){
			tls.add(scrollTimeline);
		}
		List<Node> tobeDeleted = new ArrayList<>();
		List<Node> tobeAdded = new ArrayList<>();
		
		for(Node node : TheCanvas.getChildren()){
			if(node instanceof ScalableNode){
				ScalableNode dragObj = (ScalableNode)node;
				boolean existes = false;
				for(DraggableObjectDto dod : dto.getChildren()){
					if(dod.getId().equals(dragObj.getLabel())){
						existes = true;
						//child found in new sildes
						DraggableObjectDto preDod = null;
						// preDod stays null when the node was not in the previous DTO;
						// getMoveTarget then uses the node's own center.
						for(DraggableObjectDto preChild : preDto.getChildren()){
							if(preChild.getId().equals(dragObj.getLabel())){
								preDod = preChild;
								break;
							}
						}
						tls.addAll(dragObj.buildTransitions(preDod, dod, 
								Duration.seconds(dto.getThisDuration()), subTimes));
						break;
					}					
				}				
				if(!existes){
					//child in previous slide but not in new slide
					dls.add(dragObj.createHideAnimation(Duration.seconds(preDto.getThisDeleteDuration())));
					tobeDeleted.add(node);
				}
			}
		}
		for(DraggableObjectDto dod : dto.getChildren()){
			boolean existes = false;
			for(Node node : TheCanvas.getChildren()){
				if(node instanceof ScalableNode){
					ScalableNode dragObj = (ScalableNode)node;
					if(dod.getId().equals(dragObj.getLabel())){
						existes = true;
						break;
					}
				}				
			}
			if(!existes){
				//child found in new sildes but not in previous slide
				ScalableNode newNode = createNode(slide.getHandler(), TheCanvas, dod);
				// Assertions are checked only when the JVM enables them, and createNode returns
				// null when building fails.
				assert newNode != null;
				if(newNode instanceof AnimationNode){
					tls.addAll(newNode.buildTransitions(null, null, null, 0));
				}else{
					tls.add(newNode.createShowAnimation(Duration.seconds(dto.getThisDuration())));
				}
				
				tobeAdded.add((Node)newNode);
			}
		}
		
		// With nothing to play, an empty transition still takes the slide duration, so the timing
		// holds.
		if(tls.size() <= 0 && dls.size() <= 0){
			EmptyTransition none = new EmptyTransition(Duration.seconds(dto.getThisDuration()));
			none.setCycleCount(1);
			none.setAutoReverse(false);
			if(playnow){
				none.setOnFinished((event) -> {			
					removeNodes(tobeDeleted, slide, TheCanvas, false);			
				});
				none.play();
			}
			return none;
		}		
		
		if(tls.size() > 0 && dls.size() == 0){
			ParallelTransition pt = new ParallelTransition(tls.toArray(new Animation[0]));
			pt.setCycleCount(1);
			pt.setAutoReverse(false);
			if(playnow){
				pt.setOnFinished((event) -> {
					removeNodes(tobeDeleted, slide, TheCanvas, false);			
				});
				pt.play();
			}
			return pt;
		}
		
		if(tls.size() == 0 && dls.size() > 0){
			ParallelTransition pt = new ParallelTransition(dls.toArray(new Animation[0]));
			pt.setCycleCount(1);
			pt.setAutoReverse(false);
			if(playnow){
				pt.setOnFinished((event) -> {						
					removeNodes(tobeDeleted, slide, TheCanvas, false);			
				});
				pt.play();
			}
			return pt;
		}
		
		//Do animation + remove nodes first + animation again
		for(Node node : tobeAdded){
			node.setVisible(false);
		}
		ParallelTransition ptDelete = new ParallelTransition(dls.toArray(new Animation[0]));
		ptDelete.setOnFinished((event) -> {
			for(Node node : tobeDeleted){
				TheCanvas.getChildren().remove(node);			
			}
			tobeDeleted.clear();
			//show the added nodes for the last animation
			for(Node node : tobeAdded){
				node.setVisible(true);			
			}
		});
		
		ParallelTransition pt = new ParallelTransition(tls.toArray(new Animation[0]));
		SequentialTransition st = new SequentialTransition(new Animation[]{ptDelete, pt});
		st.setCycleCount(1);
		st.setAutoReverse(false);
		if(playnow){
			st.setOnFinished((event) -> {				
				removeNodes(tobeDeleted, slide, TheCanvas, false);			
			});
			st.play();
		}
		
		return st;
	}
	
	/**
	 * Removes the listed nodes, then moves forward when first is true and back otherwise.
	 */
	private static void removeNodes(List<Node> tobeDeleted, SlidePane slide, 
			AnchorPane TheCanvas, boolean first) {
		for(Node node : tobeDeleted){
			TheCanvas.getChildren().remove(node);			
		}	
		if(first){
			slide.goNext();	
		}else{
			slide.goPrevious();
		}		
		
	}
	
	/**
	 * Saves the transforms past the history's size as this slide's animations. For example, 2
	 * history entries and 5 transforms save entries 2 to 4, while no extra transforms leaves the
	 * DTO's value untouched. The entry and exit types must be non-null because name() is called on
	 * them.
	 */
	final protected void toDto(DraggableObjectDto dto) {
		dto.setId(this.getId());
		dto.setStroke(strokeMode? 1 : 0);
		dto.setPaint(fillPaint.toString());
		dto.setStrokePaint(strokePaint.toString());
		dto.setWidth(lineWidth);
		dto.setHisAnimations(prevAnimations);
		
		int prevCount = prevAnimations == null? 0 : prevAnimations.size();
		if(this.getContentNode().getTransforms().size() > prevCount){
			dto.setThisAnimations(AnimationDto.genDtos(this.getContentNode().getTransforms().subList(
					prevCount, this.getContentNode().getTransforms().size())));
		}	
		dto.setPanelX(this.getLayoutX());
		dto.setPanelY(this.getLayoutY());
		dto.setCenterMeX(centerX.get());
		dto.setCenterMeY(centerY.get());
		
		dto.setInAnmtType(inAnimType.name());
		dto.setOutAnmtType(outAnimType.name());
		dto.setInAnmtLen(inLength);
		dto.setOutAnmtLen(outLength);
	}
	
	/**
	 * setStroke always runs first, so the stroke paint is restored. A stroke flag other than 1
	 * then overrides it with the fill and leaves stroke mode. Both calls pass change=false, so
	 * loading fires no events. Transforms are appended in history-then-slide order, and
	 * prevAnimations takes the DTO's history list. Missing types fall back to fades, and lengths
	 * of 0 become 100.
	 */
	final protected void fromDto(DraggableObjectDto dgo) {
		this.setStroke(Paint.valueOf(dgo.getStrokePaint()), dgo.getWidth(), false);
		if(dgo.getStroke() != 1){
			this.setFill(Paint.valueOf(dgo.getPaint()), dgo.getWidth(), false);
		}
		XYDto centerDto = dgo.findCenterXYDto();
		if(this.hasCenterPoint()) {
			anchorCircle.setCenterX(centerDto.getX());
			anchorCircle.setCenterY(centerDto.getY());
		}
		this.setLayoutX(dgo.getPanelX());
		this.setLayoutY(dgo.getPanelY());
	
		prevAnimations = dgo.getHisAnimations();
		this.getContentNode().getTransforms().addAll(AnimationDto.genTransforms(dgo.getHisAnimations()));
		this.getContentNode().getTransforms().addAll(AnimationDto.genTransforms(dgo.getThisAnimations()));	
		
		inAnimType = dgo.getInAnmtType() == null? InAnimation.FadeIn : InAnimation.valueOf(dgo.getInAnmtType());
		outAnimType = dgo.getOutAnmtType() == null? OutAnimation.FadeOut : OutAnimation.valueOf(dgo.getOutAnmtType());		
		inLength = dgo.getInAnmtLen() == 0? 100 : dgo.getInAnmtLen();
		outLength = dgo.getOutAnmtLen() == 0? 100 : dgo.getOutAnmtLen();
	}
	
	/**
	 * When false, fromDto leaves the pivot handle where it is instead of using the DTO center.
	 */
	protected boolean hasCenterPoint(){
		return true;
	}
	
	/**
	 * Clears the canvas and builds every child, mapping each label to its node, with composition
	 * members included so bindings can reach them. Bindings are applied only after all nodes
	 * exist. A binding whose source or target is missing, or whose target has no matching anchor,
	 * is skipped.
	 */
	public static void loadNodes(SlideEditorApi handler, AnchorPane TheCanvas, SlideDto dto){
		Map<String, ScalableNode> id2Node = new HashMap<>();
		TheCanvas.getChildren().clear();
		for(DraggableObjectDto child : dto.getChildren()) {
			ScalableNode dgo;
			if((dgo = createNode(handler, TheCanvas, child)) != null){
				id2Node.put(dgo.getLabel(), dgo);			
				if(dgo instanceof CompositionNode){
					id2Node.putAll(((CompositionNode)dgo).getMemberNodes());
				}
			}			
		}
		
		for(AnchorBindDto binding : handler.getAnchorBinds()) {
			ScalableNode source = id2Node.get(binding.getSourceId());
			ScalableNode target = id2Node.get(binding.getTargetId());
			AnchorHandle targetAnchor;
			if(source == null || target == null)	{
				continue;
			}
			if((targetAnchor = target.findAnchor(binding.getTargetType())) != null) {
				source.bindAnchor(binding.getSourceType(), targetAnchor);
			}		
		}
	}
	
	/**
	 * Assigns the DTO id after construction so getLabel matches the DTO in later lookups; null
	 * when building fails.
	 */
	public static ScalableNode createNode(SlideEditorApi handler, AnchorPane TheCanvas, DraggableObjectDto child) {
		ScalableNode node;
		if((node = buildNode(handler, TheCanvas, child)) != null){
			((Node)node).setId(child.getId());			
		}
		return node;
	}
	
	/**
	 * Unlike createNode, no id is assigned here. The new node is moved by 10 on both axes.
	 */
	public static ScalableNode createScaledNode(SlideEditorApi handler, AnchorPane TheCanvas, DraggableObjectDto child) {
		ScalableNode node;
		if((node = buildNode(handler, TheCanvas, child)) != null){
			node.translateBy(10, 10);								
		}
		return node;
	}
	
	/**
	 * Picks the factory by DTO type, and the first matching check wins. An unknown type returns
	 * null. The shared scale is applied and the node is added to the canvas. Any exception is
	 * printed and turned into null.
	 */
	private static ScalableNode buildNode(SlideEditorApi handler, AnchorPane TheCanvas, DraggableObjectDto child) {
		try{
			SelectableNode node = null;
			if(child instanceof DraggableCompositionDto){
				node = CompositionNode.create(handler, (DraggableCompositionDto)child);
			}else if(child instanceof DraggableTextDto){
				node = TextNode.create(handler, (DraggableTextDto)child);
			}else if(child instanceof DraggableEllipseDto){
				node = EllipseNode.create(handler, (DraggableEllipseDto)child);
			}else if(child instanceof DraggableFreeDrawDto){
				node = FreeDrawObject.create(handler, (DraggableFreeDrawDto)child);
			}else if(child instanceof DraggableLineDto){
				node = LineNode.create(handler, (DraggableLineDto)child);
			}else if(child instanceof DraggableRectangleDto){
				node = RectangleNode.create(handler, (DraggableRectangleDto)child);
			}else if(child instanceof DraggableImageDto){
				node = ImageNode.create(handler, (DraggableImageDto)child);
			}else if(child instanceof DraggableAnimationDto){
				node = AnimationNode.create(handler, (DraggableAnimationDto)child);
			}
			
			if(node == null) return null;
			node.setScale(scale);
			TheCanvas.getChildren().add(node);
			return node;
		}
		catch(Exception error){
			error.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the source's own coordinates when it is within 1 of the target on x, or else on y,
	 * and null when neither holds.
	 */
	final protected XYDto alignPoint(Point2D source, Double targetX, Double targetY){
		double sourceX = source.getX();
		double sourceY = source.getY();
		if(isNear(sourceX, targetX)){
			return new XYDto(sourceX, sourceY);
		}else if(isNear(sourceY, targetY)){
			return new XYDto(sourceX, sourceY);
		}else{
			return null;
		}
	}
	
	/** the first of these anchors that lines up with the scene point */
	final Pair<XYDto, AnchorHandle> alignAnchors(Iterable<AnchorHandle> anchors, double sceneX, double sceneY) {
		for (AnchorHandle anchor : anchors) {
			XYDto xy = alignPoint(anchor.localToScene(anchor.getCenterX(), anchor.getCenterY()), sceneX, sceneY);
			if (xy != null) {
				return new Pair<>(xy, anchor);
			}
		}
		return null;
	}

	/** sizes these anchors to the scale and keeps them in front */
	final void scaleAnchors(Iterable<AnchorHandle> anchors, double scale) {
		for (AnchorHandle anchor : anchors) {
			anchor.setRadius(scale * 10);
			anchor.toFront();
		}
	}
	
	/**
	 * Strict test: a difference of 0.99 counts as near and 1.0 does not.
	 */
	protected static boolean isNear(double source, double target){
		boolean aligned = false;
		if(Math.abs(source - target) < 1){
			aligned = true;
		}
		return aligned;
	}
	
	/** a step of the slide time that takes the key values to the DTO's and ends in its paint, when anything changes */
	final protected void addStepTimeline(List<Animation> tls, List<KeyValue> keyValueList, DraggableObjectDto dto, Duration time, int subTimes){
		if (keyValueList.size() > 0) {
            Timeline animation = new Timeline(new KeyFrame(divideDuration(time,subTimes),event -> {
            	if (dto.getStroke() == 1) {
            		setStroke(Paint.valueOf(dto.getPaint()), dto.getWidth(), false);
            	} else {
            		setFill(Paint.valueOf(dto.getPaint()), dto.getWidth(), false);
            	}
            }
    	  	, keyValueList.toArray(new KeyValue[0])
    	  	));
            animation.setCycleCount(scaleSubTimes(subTimes));
            tls.add(animation);
        }
	}
	
	/**
	 * Only a node whose parent is a Group splits the time into subTimes parts.
	 */
	final protected Duration divideDuration(Duration time, int subTimes){
		if(this.getParent() != null && this.getParent() instanceof Group){
			return time.divide(subTimes);
		}
		return time;
	}
	
	/**
	 * Paired with divideDuration, so the cycle count times the frame length always equals the full
	 * time.
	 */
	final protected int scaleSubTimes(int subTimes){
		if(this.getParent() != null && this.getParent() instanceof Group){
			return subTimes;
		}
		return 1;
	}
}
