/*
 * Declares what a host provides to anchor handles: finding an aligned anchor, dragging to and
 * ending drags at scene points, editing and linking handles, and opening the animation dialog.
 */
package app.slide;

import alignment.AnchorHandle;
import alignment.AnchorType;

public interface EditorHost {
	AnchorHandle findAlignedAnchor(Object anchor, double x, double y, double sceneX, double sceneY);

	boolean dragTo(double sceneX, double sceneY);

	void editAnchor(AnchorHandle anchor);

	void showAnimationDialog();

	String getLabel();

	void endDrag(boolean pivot);

	void linkHandles(String sourceId, AnchorType sourceType, String targetId, AnchorType targetType);
}
