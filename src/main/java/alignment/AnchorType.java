package alignment;

/**
 * PATH for free-draw points, START/END for a line's ends, CORNER for the size handle of a rectangle, ellipse or image.
 */
public enum AnchorType {
	PATH, START, END, CORNER
}
