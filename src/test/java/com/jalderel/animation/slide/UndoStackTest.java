/*
 * Pushes MAX_STATES + 3 empty states and checks that only the newest MAX_STATES remain, dropped
 * from the bottom: the fourth push (index 3) becomes the first element and the last push is on
 * top. assertSame is needed because all empty lists are equal.
 */
package com.jalderel.animation.slide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalderel.animation.paint.dto.DraggableObjectDto;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UndoStackTest {
	@Test
	void undoStackDropsTheOldestPastItsBound() {
		UndoStack undo = new UndoStack();
		List<List<DraggableObjectDto>> states = new ArrayList<>();
		for (int i = 0; i < UndoStack.MAX_STATES + 3; i++) {
			states.add(new ArrayList<>());
			undo.push(states.get(i));
		}
		assertEquals(UndoStack.MAX_STATES, undo.size());
		assertSame(states.get(3), undo.firstElement());
		assertSame(states.get(states.size() - 1), undo.peek());
	}
}
