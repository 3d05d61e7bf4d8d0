/*
 * Launches the whole application through TestFX before each test and drives it as a user would, by
 * clicking toolbar buttons by their label, dragging on the canvas and typing into the settings
 * panel. After each action it checks that the canvas's selectable nodes and the current slide's
 * DTO list agree in count, order, type and id, and that entered settings reach the slide. The
 * editor is read from the presenter's static handler after every launch. Settings inputs are found
 * from their label text through the layout of the label's row.
 */
package com.jalderel.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalderel.animation.paint.dto.DraggableFreeDrawDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.DraggableRectangleDto;
import com.jalderel.animation.slide.SlidePane;
import com.jalderel.animation.views.PrimaryPresenter;

import animation.EllipseNode;
import animation.FreeDrawObject;
import animation.RectangleNode;
import animation.SelectableNode;
import app.slide.SlideEditor;

import java.util.List;
import java.util.Set;
import java.util.function.ToDoubleFunction;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

class AnimationApplicationTest extends FxRobot {
	/**
	 * Reassigned in each setup, so tests always read the slide of the application launched for
	 * that test.
	 */
	private SlideEditor editor;

	@BeforeEach
	void start() throws Exception {
		// A new application is launched on the registered stage before every test, and only then
		// is the editor read, so each test works on that launch's slide handler.
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(AnimationApplication.class);
		editor = PrimaryPresenter.PRIMARY_PRESENTER.getSlideHandler();
	}

	/**
	 * Keeps only SelectableNode children, in canvas order, so index i here lines up with index i
	 * of dtos() when the tests compare the two lists.
	 */
	private static List<Node> objects() {
		return PrimaryPresenter.THE_CANVAS.getChildren().stream().filter(n -> n instanceof SelectableNode).toList();
	}

	/**
	 * Fetched afresh on each call, so an assertion sees the model as it is after the latest UI
	 * action.
	 */
	private List<DraggableObjectDto> dtos() {
		return editor.getSlide().getSlideDto().getChildren();
	}

	@Test
	void startsWithTheEditorAndDrawsThroughTheToolBar() {
		// Proves the application built its scene on the stage TestFX registered, not on a stage of
		// its own.
		assertSame(FxToolkit.toolkitContext().getRegisteredStage().getScene(), PrimaryPresenter.THE_CANVAS.getScene());
		// Exactly one slide exists at start; its first child must contain the centre of its own
		// layout bounds, which fails for a node with no area.
		final Set<Node> slides = lookup(n -> n instanceof SlidePane).queryAll();
		assertEquals(1, slides.size());
		final Node thumbnail = ((SlidePane) slides.iterator().next()).getChildren().get(0);
		assertTrue(thumbnail.contains(thumbnail.getLayoutBounds().getCenterX(), thumbnail.getLayoutBounds().getCenterY()));
		assertTrue(lookup(n -> n instanceof ToolBar).query().isVisible());
		assertTrue(AnimationApplication.getRootDir().isDirectory());

		// Clicking the button with this label adds one rectangle, and the node and its DTO must
		// match in type and share an id.
		clickOn("矩形");
		assertTrue(objects().get(0) instanceof RectangleNode);
		assertTrue(dtos().get(0) instanceof DraggableRectangleDto);
		assertEquals(objects().get(0).getId(), dtos().get(0).getId());

		// With the brush tool chosen, a drag from canvas point (400,300) through (500,380) to
		// (600,320) draws one stroke; localToScreen turns canvas points into the screen points the
		// robot moves to.
		clickOn("画笔");
		drag(PrimaryPresenter.THE_CANVAS.localToScreen(400, 300), MouseButton.PRIMARY)
				.moveTo(PrimaryPresenter.THE_CANVAS.localToScreen(500, 380))
				.moveTo(PrimaryPresenter.THE_CANVAS.localToScreen(600, 320)).drop();
		// The stroke is the second object, at index 1 in both lists, because new objects are
		// appended after the rectangle.
		assertEquals(2, objects().size());
		assertTrue(objects().get(1) instanceof FreeDrawObject);
		assertTrue(dtos().get(1) instanceof DraggableFreeDrawDto);
		assertEquals(objects().get(1).getId(), dtos().get(1).getId());
	}

	@Test
	void undoAndRedoThroughTheToolBar() {
		clickOn("矩形");
		clickOn("椭圆");
		// Undo removes only the later ellipse, from the canvas and the DTO list alike, and leaves
		// the rectangle at index 0.
		clickOn("撤销");
		assertEquals(1, objects().size());
		assertTrue(objects().get(0) instanceof RectangleNode);
		assertEquals(1, dtos().size());
		clickOn("重做");
		assertEquals(2, objects().size());
		// After redo the ellipse's position in the list isn't checked, hence anyMatch rather than
		// an index.
		assertTrue(objects().stream().anyMatch(n -> n instanceof EllipseNode));
	}

	/**
	 * Index i pairs each settings label with the slide getter its field feeds; the first three are
	 * seconds and the last is a count.
	 */
	private static final String[] LABELS = { "动画(秒)", "停留(秒)", "过场(秒)", "子动画(次)" };
	private static final List<ToDoubleFunction<SlidePane>> VALUES = List.of(SlidePane::getDuration,
			SlidePane::getPauseDuration, SlidePane::getDeleteDuration, SlidePane::getSubAnimationTimes);

	/**
	 * Takes the second child of the label's parent, so each settings row must be laid out as
	 * label, text field, then button; any other order breaks the cast with a ClassCastException.
	 */
	private TextField field(int i) {
		return (TextField) lookup(LABELS[i]).queryAs(Label.class).getParent().getChildrenUnmodifiable().get(1);
	}

	/**
	 * Text is set on the FX thread through interact, then the row's third child, the apply button,
	 * is clicked.
	 */
	private void enter(int i, String value) {
		interact(() -> field(i).setText(value));
		clickOn((Button) field(i).getParent().getChildrenUnmodifiable().get(2));
	}

	@Test
	void settingsPanelShowsAndStoresTheCurrentSlidesValues() {
		// The values are set on the FX thread before the panel opens, so the panel must read the
		// current slide when it is shown.
		interact(() -> {
			editor.setDuration(3);
			editor.setPauseDuration(4);
			editor.setDeleteDuration(5);
			editor.setSubAnimationTimes(6);
		});
		clickOn("设置");
		// Durations show as doubles ("3.0") while the sub-animation count shows as an integer
		// ("6").
		assertEquals(List.of("3.0", "4.0", "5.0", "6"), List.of(field(0).getText(), field(1).getText(),
				field(2).getText(), field(3).getText()));
		// Field i gets i+7, so 7, 8, 9 and 10 in turn; after its button is clicked, the matching
		// getter must return that number, and the label is the failure message.
		for (int i = 0; i < 4; i++) {
			enter(i, "" + (i + 7));
			assertEquals(i + 7, VALUES.get(i).applyAsDouble(editor.getSlide()), LABELS[i]);
		}
	}

	@Test
	void badSettingsShowTheirMessageAndKeepTheValue() {
		clickOn("设置");
		for (int i = 0; i < 4; i++) {
			final double old = VALUES.get(i).applyAsDouble(editor.getSlide());
			final String message = i < 3 ? "请输入大于 0 的秒数" : "请输入大于 0 的整数次数";
			// Seconds fields reject 0, -1 and the non-numeric "abc"; for the count field "1.5"
			// replaces "abc", because a fraction is not a valid count.
			for (final String bad : new String[] { "0", "-1", i < 3 ? "abc" : "1.5" }) {
				// Message nodes already on screen are remembered, so the check needs a new node
				// with that text, not one left over from an earlier bad entry.
				final Set<Node> before = lookup(message).queryAll();
				enter(i, bad);
				assertTrue(lookup(message).queryAll().stream().anyMatch(n -> !before.contains(n)), LABELS[i] + " " + bad);
				// Each rejected entry must leave the value that was read before the three bad
				// inputs.
				assertEquals(old, VALUES.get(i).applyAsDouble(editor.getSlide()), LABELS[i] + " " + bad);
			}
		}
	}
}
