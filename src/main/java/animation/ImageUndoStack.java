package animation;

import java.util.Stack;

/**
 * The undo stack of ImageEditDialog: it keeps at most MAX_STEPS steps, dropping the oldest.
 */
final class ImageUndoStack extends Stack<UndoStep> {
	/**
	 * Index 0 is the bottom of a Stack, so this drops the oldest step once the 31st is pushed.
	 */
	static final int MAX_STEPS = 30;

	@Override
	public UndoStep push(UndoStep step) {
		super.push(step);
		if (size() > MAX_STEPS) {
			remove(0);
		}
		return step;
	}
}
