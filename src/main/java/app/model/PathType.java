package app.model;

/**
 * What changed on an object, or how a point of a path is reached.
 */
public enum PathType {
	FILL, STROKE, INIT, PATH_MOVE, SIZE, FLIP, ROTATE
}
