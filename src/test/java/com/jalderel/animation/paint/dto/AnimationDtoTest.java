/*
 * Checks AnimationDto's conversions between transform lists and DTOs by comparing where the
 * composed affine maps send a few fixed points, within 1e-6, rather than comparing transforms one
 * by one. It also checks the offset and flip parity derived from a transform list, and that
 * recovery takes over a previous DTO's history and state.
 */
package com.jalderel.animation.paint.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.media.FlipRotateTransform;
import app.media.MatrixTransform;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;
import javafx.util.Pair;

import org.junit.jupiter.api.Test;

class AnimationDtoTest {
	/**
	 * These three points are not collinear, so two affine maps that agree on all of them are the
	 * same map.
	 */
	private static final Point2D[] POINTS = {new Point2D(0, 0), new Point2D(30, 10), new Point2D(-5, 70)};

	/**
	 * Appending in list order gives T1·T2·…·Tn, so a point is mapped by the last transform first,
	 * the same order in which JavaFX applies a node's transform list.
	 */
	private static Affine compose(List<Transform> transforms) {
		Affine all = new Affine();
		transforms.forEach(all::append);
		return all;
	}

	/**
	 * Mirrors y about cy, mapping y to 2·cy − y (with cy 40, y 10 becomes 70), with a tiny x shift
	 * added.
	 */
	private static Affine flipUpDown(double cy) {
		return new Affine(1, 0, 0.0001, 0, -1, 2 * cy);
	}

	private static void assertPoint(Point2D expected, Point2D actual) {
		assertEquals(expected.getX(), actual.getX(), 1e-6);
		assertEquals(expected.getY(), actual.getY(), 1e-6);
	}

	@Test
	void storedTransformsRebuildTheSamePlacement() {
		// Only the composed placement has to match, so genTransforms may return a different list
		// as long as it maps every point the same way.
		List<Transform> transforms = List.of(new MatrixTransform(1, 0, 12, 0, 1, -4, 12, -4), flipUpDown(40),
				new FlipRotateTransform(35, 50, 60, 35, 50, 20, true, false));
		Affine before = compose(transforms);
		Affine after = compose(AnimationDto.genTransforms(AnimationDto.genDtos(transforms)));
		for (Point2D p : POINTS) {
			assertPoint(before.transform(p), after.transform(p));
		}
	}

	@Test
	void reverseOfRotateAndFlipShowsAsTheVisualMove() {
		List<Transform> transforms = new ArrayList<>(List.of(new FlipRotateTransform(90, 50, 50, 90, 50, 50, false, false), flipUpDown(40)));
		Affine before = compose(transforms);
		// The returned move is appended innermost and so acts in local coordinates; the test needs
		// the earlier transforms' linear part to turn that local offset into a screen move of
		// exactly (10,20).
		XYDto local = AnimationDto.genReverse4Rotate(transforms, 10, 20, null);
		transforms.add(new MatrixTransform(1, 0, local.getX(), 0, 1, local.getY(), 10, 20));
		Affine after = compose(transforms);
		for (Point2D p : POINTS) {
			assertPoint(before.transform(p).add(10, 20), after.transform(p));
		}
	}

	@Test
	void flipsAreCountedOddOrEven() {
		Affine leftRight = new Affine(-1, 0, 60, 0, 1, 0.0001);
		List<Transform> transforms = List.of(flipUpDown(40), leftRight, flipUpDown(40),
				new MatrixTransform(1, 0, 3, 0, 1, 3, 3, 3), new FlipRotateTransform(0, 0, 0, 0, 0, 0, false, false));
		// The two up-down mirrors cancel, the single left-right mirror remains, and the move and
		// the flip-rotate with both flags false count as neither, which gives (false, true).
		assertEquals(new Pair<>(false, true), AnimationDto.genReverse4MoveFlip(transforms));
		assertEquals(new Pair<>(true, false), AnimationDto.genReverse4MoveFlip(List.of(flipUpDown(10))));
	}

	@Test
	void recoveryTakesThePreviousStateAndHistory() {
		MoveDto old = new MoveDto(1, 1, 1, 1);
		MoveDto last = new MoveDto(2, 2, 2, 2);
		DraggableFreeDrawDto pre = new DraggableFreeDrawDto(List.of());
		pre.setHisAnimations(List.of(old));
		pre.setThisAnimations(List.of(last));
		pre.setPanelX(5);
		pre.setPaint("0xff0000ff");
		DraggableFreeDrawDto dto = new DraggableFreeDrawDto(List.of());
		dto.setThisAnimations(List.of(new MoveDto(9, 9, 9, 9)));
		// The dto's own history is empty; after recovery, its history must be pre's history
		// followed by pre's current animations, and its panel x and paint must come from pre.
		dto.recovery(pre);
		assertEquals(List.of(old, last), dto.getHisAnimations());
		assertEquals(5, dto.getPanelX());
		assertEquals("0xff0000ff", dto.getPaint());
	}
}
