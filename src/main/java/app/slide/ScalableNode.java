/*
 * The contract that the slide editor holds every canvas object to: turning it into a DTO, building
 * show, hide and slide-to-slide animations, moving it and checking its placement, reaching its
 * anchors by type, scaling it, and its selection, edit mode and colours. It extends EditorHost,
 * and only the translate step has a body here.
 */
package app.slide;

import com.jalderel.animation.paint.dto.DraggableObjectDto;

import alignment.AnchorHandle;
import alignment.AnchorType;
import app.model.EditMode;

import java.util.List;

import javafx.animation.Animation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

/**
 * An object on the canvas that a slide stores, animates and edits.
 */
public interface ScalableNode extends EditorHost {
	Node getContentNode();

	DraggableObjectDto toDto();

	void captureTransforms();

	/**
	 * ShapeNode's version returns an empty list when dto is null or of another object type.
	 */
	List<Animation> buildTransitions(DraggableObjectDto pre, DraggableObjectDto dto, Duration time, int subTimes);

	Animation createShowAnimation(Duration time);

	Animation createHideAnimation(Duration time);

	/** moves the content node by the change */
	default void translateBy(int changeX, int changeY) {
		// The change is added to the existing translate: a translate of 10 plus a change of 5
		// gives 15. Layout position is left alone.
		getContentNode().setTranslateX(getContentNode().getTranslateX() + changeX);
		getContentNode().setTranslateY(getContentNode().getTranslateY() + changeY);
	}

	/**
	 * ShapeNode only checks that the content's minimum x and y stay at or above 0 after the
	 * change.
	 */
	boolean isPlacementValid(int changeX, int changeY, int newX, int newY, boolean composite);

	/**
	 * Returns null when the object has no handle of that type, as with a TextNode.
	 */
	AnchorHandle findAnchor(AnchorType type);

	void bindAnchor(AnchorType type, AnchorHandle target);

	/**
	 * SlideEditor passes the reciprocal of the canvas zoom, for example 0.5 at zoom 2.
	 */
	void setScale(double scale);

	void setSelected(boolean selected);

	boolean isSelected();

	boolean hitTest(MouseEvent event, Point2D screenPoint);

	void setEditMode(EditMode mode);

	EditMode getEditMode();

	boolean isStrokeMode();

	Color getFillColor();

	double getLineWidth();

	void setFill(Paint value, double width, boolean change);

	void setStroke(Paint value, double width, boolean change);
}
