package com.jalderel.animation.slide;

import com.jalderel.animation.paint.dto.DraggableObjectDto;

import java.util.List;
import java.util.Stack;

/**
 * The undo stack of a slide: it keeps at most MAX_STATES states, dropping the oldest.
 */
public class UndoStack extends Stack<List<DraggableObjectDto>> {
	public static final int MAX_STATES = 30;

	@Override
	public List<DraggableObjectDto> push(List<DraggableObjectDto> state) {
		super.push(state);
		if (size() > MAX_STATES) {
			// remove(0) drops the bottom, the oldest state, so the 31st push leaves 30.
			remove(0);
		}
		return state;
	}
}
