package app.slide;

/**
 * Told when a point of a free drawing is removed or inserted.
 */
public interface PathChangeListener {
	void onAnchorRemoved(int idx);

	void onAnchorInserted(int idx, boolean before);
}
