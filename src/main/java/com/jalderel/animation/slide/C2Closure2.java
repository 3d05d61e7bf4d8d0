package com.jalderel.animation.slide;

/**
 * The redo stack of a slide, bounded as the undo stack is.
 */
public final class C2Closure2 extends C2Closure {
	public C2Closure2(SlidePane slide) {
		super(slide);
	}
}
