package com.jalderel.animation.slide;

/**
 * The redo stack of a slide, bounded as the undo stack is.
 */
public final class RedoStack extends UndoStack {
}
