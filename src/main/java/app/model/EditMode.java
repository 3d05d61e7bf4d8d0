package app.model;

/**
 * What dragging or releasing an object's pivot does.
 */
public enum EditMode {
	MOVE, SHEER, FLIP_UPDOWN, FLIP_LEFTRIGHT, ROTATE_COCKWISE, ROTATE_UNCOCKWISE
}
