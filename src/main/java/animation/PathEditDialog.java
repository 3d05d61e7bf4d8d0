/*
 * Shows a modal dialog for editing an object's motion path. The key object of the given pair is
 * drawn on a large zoomable pane. The value's animations become anchor points of a FreeDrawObject,
 * one point per move, rotate or flip. Anchor insertions and removals are mirrored into a working
 * list of animations through a PathChangeListener. Preview and OK both call applyTransforms, which
 * reads the anchor positions back into the move animations; OK returns that list as the result,
 * and Cancel returns null.
 */
package animation;

import com.jalderel.animation.paint.dto.AnimationDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.FlipDto;
import com.jalderel.animation.paint.dto.MoveDto;
import com.jalderel.animation.paint.dto.PathDto;
import com.jalderel.animation.paint.dto.RotateDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.gluonhq.charm.glisten.control.Dialog;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Transform;
import javafx.util.Duration;
import javafx.util.Pair;

import app.media.MatrixTransform;
import app.model.PathType;
import app.slide.NoopSlideEditor;
import app.slide.PathChangeListener;
import app.slide.ScalableNode;

public final class PathEditDialog extends Dialog<List<AnimationDto>>
{
	/**
	 * Stays null unless at least two path points were built; applyTransforms then reads an empty
	 * dot list.
	 */
	private FreeDrawObject pathEditor;
	private ScalableNode pathNode;
	/**
	 * Working list filled from cloneMe of each animation, and all edits go here; entry i matches
	 * path dot i + 1 in applyTransforms, because dot 0 is the start point.
	 */
	private List<AnimationDto> editedAnimations = new ArrayList<>();
	private Point2D startPoint;
	/**
	 * Scene bounds of the pane at the first zoom event; later zooms reuse it for the clip size.
	 */
	private Bounds initialBounds = null;

	public PathEditDialog(final Pair<DraggableObjectDto, DraggableObjectDto> dtoPair, final XYDto scrollPos)
	{
		super(true);
		final Label titleLabel = new Label("运动路径修改");
		titleLabel.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
		setTitle(titleLabel);
		final AnchorPane pane = new AnchorPane();
		pane.setPrefWidth(3800);
		pane.setPrefHeight(3500);
		final ScrollPane viewPort = new ScrollPane(pane);
		viewPort.setHvalue(scrollPos.getX());
		viewPort.setVvalue(scrollPos.getY());
		viewPort.setBorder(new Border(new BorderStroke[]{new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)}));
		// Scroll bars are hidden and scroll, drag and pan input is consumed below, so the view
		// stays at the given scroll position and only zoom changes it.
		viewPort.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		viewPort.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		viewPort.setPannable(false);
		setContent(viewPort);
		setOnShown(e -> {});
		pane.setOnScroll(se -> se.consume());
		pane.setOnMouseDragged(me -> me.consume());
		viewPort.addEventFilter(ScrollEvent.ANY, (event) -> event.consume());
		pane.setOnZoom(ze -> {
			double zoomFactor = ze.getZoomFactor();
			final Parent contentParent = viewPort.getParent();
			double scenex = ze.getSceneX();
			double sceney = ze.getSceneY();

			double old = pane.getScaleX();
			// Reduces to zoomFactor - 1, the fraction by which distances from the center grow; for
			// example, a zoom of 1.25 gives f = 0.25.
			double f = (pane.getScaleX() * zoomFactor) / old - 1;
			Bounds scaleCenter = pane.localToScene(pane.getBoundsInLocal());
			if (initialBounds == null) {
				initialBounds = new BoundingBox(scaleCenter.getMinX(), scaleCenter.getMinY(), scaleCenter.getWidth(), scaleCenter.getHeight());
			}
			double dx = (scenex - (scaleCenter.getWidth() / 2 + scaleCenter.getMinX()));
			double dy = (sceney - (scaleCenter.getHeight() / 2 + scaleCenter.getMinY()));

			// Shifting by f times the pointer's offset from the pane center keeps the point under
			// the pointer in place: with the pointer 100 px right of center and f = 0.25, the pane
			// moves 25 px left.
			pane.setTranslateX(pane.getTranslateX() - f * dx);
			pane.setTranslateY(pane.getTranslateY() - f * dy);

			pane.setScaleX(pane.getScaleX() * zoomFactor);
			pane.setScaleY(pane.getScaleY() * zoomFactor);
			for (final Node n : pane.getChildren()) {
				if (n instanceof ScalableNode) {
					final ScalableNode sn = (ScalableNode) n;
					// counter the pane's new total scale
					sn.setScale(1 / (old * zoomFactor));
				}
			}
			// Clips the viewport's parent to the size first seen, so the scaled pane does not draw
			// past the original area.
			if (initialBounds != null) {
				contentParent.setClip(new Rectangle(0, 0, initialBounds.getWidth(), initialBounds.getHeight()));
			}
		});
		final DraggableObjectDto preDto = dtoPair.getKey();
		final DraggableObjectDto thisDto = dtoPair.getValue();
		// Without both objects there is no path to edit; returning here also leaves the dialog
		// with no buttons.
		if (preDto == null || thisDto == null) {
			titleLabel.setText(titleLabel.getText() + " --- 没有运动路径");
			return;
		}
		final List<AnimationDto> animations = thisDto.getThisAnimations();
		animations.forEach(animation -> this.editedAnimations.add(animation.cloneMe()));
		pathNode = SelectableNode.createNode(new NoopSlideEditor(), pane, preDto);
		final List<PathDto> points = new ArrayList<>();
		// The path starts at the key object's center, converted into the pane's coordinates.
		startPoint = pathNode.getContentNode().localToParent(preDto.getCenterMeX(), preDto.getCenterMeY());
		double mx = startPoint.getX();
		double my = startPoint.getY();
		points.add(new PathDto(mx, my, PathType.PATH_MOVE));
		if (animations != null && animations.size() > 0) {
			for (final AnimationDto dto : animations) {
				// Moves accumulate, so each point is the start plus all translations so far; for
				// example, a start of (200, 150) and a move of (30, -20) give (230, 130).
				if (dto instanceof MoveDto) {
					mx += ((MoveDto) dto).getTranslateX();
					my += ((MoveDto) dto).getTranslateY();
					points.add(new PathDto(mx, my, PathType.PATH_MOVE));
				} else if (dto instanceof RotateDto) {
					mx += 10;
					my += 10;
					points.add(new PathDto(mx, my, PathType.ROTATE));
				} else if (dto instanceof FlipDto) {
					mx += 10;
					my += 10;
					points.add(new PathDto(mx, my, PathType.FLIP));
				}
			}
		}
		// A lone start point means no animation produced a point, so no editor is made.
		if (points.size() > 1) {
			pathEditor = new FreeDrawObject(new NoopSlideEditor(), points, true, true);
			pathEditor.setPathChangeListener(new PathChangeListener() {
				@Override
				public void onAnchorRemoved(final int idx) {
					// Removing the animation at the same index keeps the list in step with the
					// editor's anchors.
					editedAnimations.remove(idx);
				}
				
				@Override
				public void onAnchorInserted(final int idx, final boolean prev) {
					// New moves carry placeholder offsets of 10 px that applyTransforms later
					// overwrites from the anchor positions; with prev the move goes at idx,
					// otherwise just after it.
					if (prev) {
						editedAnimations.add(idx, new MoveDto(-10, -10, -10, -10));
					} else {
						editedAnimations.add(idx + 1, new MoveDto(10, 10, 10, 10));
					}
				}
			});
			pane.getChildren().add(pathEditor);
			pathEditor.setSelected(true);
		}
		final Button preview = new Button("预览");
		preview.setOnAction(e -> {
			// Anchor positions are written into the move animations before the animation is built
			// from them.
			applyTransforms();
			final MoveTo mt = ((SelectableNode) pathNode).getMoveTarget(preDto);
			// The total duration is one second per animation.
			final Animation anim = AnimationDto.genAnimation(pathNode.getContentNode(), editedAnimations, new Duration(editedAnimations.size() * 1000), mt.getX(), mt.getY());
			if (anim == null) {
				return;
			}
			// Two cycles with auto reverse play the path forward and then back, ending where it
			// began.
			anim.setCycleCount(2);
			anim.setAutoReverse(true);
			anim.play();
		});

		final Button ok = new Button("确定");
		ok.setOnAction(e -> {
			applyTransforms();
			this.setResult(editedAnimations);
			this.hide();
		});
		
		final Button cancel = new Button("取消");
		cancel.setOnAction(e -> {
			// A null result lets the caller tell a cancel apart from an edited list.
			this.setResult(null);
			this.hide();
		});

		this.getButtons().addAll(preview, ok, cancel);
	}
	
	private void applyTransforms() {
		final List<XYDto> dots = pathEditor == null ? new ArrayList<>() : pathEditor.getDots();
		// Offset of the last applied move dot from the start point.
		double prevMoveX = 0, prevMoveY = 0;
		// keep a copy of the original transforms so they can be restored afterwards
		final List<Transform> intact = new ArrayList<>(pathNode.getContentNode().getTransforms());
		// Each animation's transform is appended in turn, so genReverse4Rotate sees the node as
		// transformed by every earlier animation.
		for (int i = 0; i < editedAnimations.size(); i++) {
			final AnimationDto ad = editedAnimations.get(i);
			if (ad instanceof MoveDto) {
				final MoveDto md = (MoveDto) ad;
				final XYDto finded = dots.get(i + 1);
				// A null dot skips this move and leaves the previous offset unchanged.
				if (finded != null) {
					// The offset is measured from the previous move's dot, not from the start:
					// with a start x of 200, dots at 230 and then 260 give a relative x of 30 both
					// times.
					final double relativeX = finded.getX() - (startPoint.getX() + prevMoveX);
					final double relativeY = finded.getY() - (startPoint.getY() + prevMoveY);
					final XYDto calPoint = AnimationDto.genReverse4Rotate(pathNode.getContentNode().getTransforms(), relativeX, relativeY, (SelectableNode) pathNode);
					final MatrixTransform mt = new MatrixTransform(1, 0, calPoint.getX(), 0, 1, calPoint.getY(), relativeX, relativeY);
					pathNode.getContentNode().getTransforms().add(mt);
					md.setxChange(calPoint.getX());
					md.setyChange(calPoint.getY());
					md.setTranslateX(relativeX);
					md.setTranslateY(relativeY);
					prevMoveX = finded.getX() - startPoint.getX();
					prevMoveY = finded.getY() - startPoint.getY();
				}
			} else {
				pathNode.getContentNode().getTransforms().add(ad.genTransform());
			}
		}
		// Restoring the saved list undoes the transforms added above, which served only as context
		// for the calculation, so the node's appearance is unchanged.
		pathNode.getContentNode().getTransforms().clear();
		pathNode.getContentNode().getTransforms().addAll(intact);
	}
}
