package com.jalderel.animation.slide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalderel.animation.paint.dto.DraggableObjectDto;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class C2ClosureTest {
	@Test
	void undoStackDropsTheOldestPastItsBound() {
		C2Closure undo = new C2Closure(null);
		List<List<DraggableObjectDto>> states = new ArrayList<>();
		for (int i = 0; i < C2Closure.MAX_STATES + 3; i++) {
			states.add(new ArrayList<>());
			undo.push(states.get(i));
		}
		assertEquals(C2Closure.MAX_STATES, undo.size());
		assertSame(states.get(3), undo.firstElement());
		assertSame(states.get(states.size() - 1), undo.peek());
	}
}
