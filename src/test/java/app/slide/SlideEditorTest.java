/*
 * Drives the running application with TestFX to check SlideEditor: adding, selecting and deleting
 * slides, the animations an object gets when moved on several slides, playback from the first
 * slide to the last, per-slide zoom and scroll, and restoring an object to its state on the
 * previous slide. The application is set up again before each test, and the editor and its current
 * slide are then taken from PrimaryPresenter. Objects are read from the canvas as SelectableNode
 * children, and buttons are clicked by their visible labels.
 */
package app.slide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.slide.SlidePane;
import com.jalderel.animation.views.PrimaryPresenter;

import alignment.AnchorHandle;
import alignment.AnchorType;
import animation.SelectableNode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.ScrollPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

class SlideEditorTest extends FxRobot {
	private SlideEditor editor;
	private SlidePane first;

	@BeforeEach
	void start() throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(AnimationApplication.class);
		editor = PrimaryPresenter.PRIMARY_PRESENTER.getSlideHandler();
		// The slide current at start; later slides are compared against it.
		first = editor.getSlide();
	}

	private static List<SelectableNode> objects() {
		// Only SelectableNode children count, so other canvas children are ignored; x() and
		// width() measure the first of them.
		return PrimaryPresenter.THE_CANVAS.getChildren().stream().filter(n -> n instanceof SelectableNode)
				.map(SelectableNode.class::cast).toList();
	}

	private static double x() {
		return objects().get(0).getContentNode().getBoundsInParent().getMinX();
	}

	private static double width() {
		return objects().get(0).getContentNode().getBoundsInParent().getWidth();
	}

	/** the end of a drag of the object's pivot */
	private void move(double dx) {
		interact(() -> {
			// Sets the translate a drag would leave, then endDrag(true) makes the editor take the
			// move into account as at the end of a real drag.
			objects().get(0).getContentNode().setTranslateX(dx);
			objects().get(0).endDrag(true);
		});
	}

	/** a rectangle moved on slide 1, then moved again on a new slide 2; returns slide 2 */
	private SlidePane rectangleMovedOnSlide2() {
		// After 矩形 the canvas holds one object, which is moved by 50 on the first slide.
		clickOn("矩形");
		move(50);
		clickOn("设置");
		// 添加幻灯片 makes a second slide current, carrying the same object, which is then moved to
		// 150.
		clickOn("添加幻灯片");
		move(150);
		return editor.getSlide();
	}

	private static DraggableObjectDto dto(SlidePane slide) {
		return slide.getSlideDto().getChildren().get(0);
	}

	@Test
	void addsSelectsAndDeletesSlides() {
		final SlidePane second = rectangleMovedOnSlide2();
		assertEquals(2, editor.getSlideCount());
		// The object keeps one id across slides; slide 2 has one animation of its own and one
		// inherited from slide 1.
		assertEquals(dto(first).getId(), dto(second).getId());
		assertEquals(1, dto(first).getThisAnimations().size());
		assertEquals(1, dto(second).getHisAnimations().size());
		assertEquals(1, dto(second).getThisAnimations().size());
		clickOn("椭圆");
		assertEquals(2, second.getSlideDto().getChildren().size());

		// Clicking the slide pane's first child selects that slide and loads only its objects onto
		// the canvas.
		clickOn(first.getChildren().get(0));
		assertSame(first, editor.getSlide());
		assertEquals(1, objects().size());
		assertEquals(1, first.getSlideDto().getChildren().size());

		clickOn("设置");
		// Deleting slide 1 makes slide 2 current, with both of its objects on the canvas.
		clickOn("删除幻灯片");
		assertEquals(1, editor.getSlideCount());
		assertSame(second, editor.getSlide());
		assertEquals(2, objects().size());
		clickOn("设置");
		// With a single slide left, deleting keeps the slide count at 1 but empties that slide.
		clickOn("删除幻灯片");
		assertEquals(1, editor.getSlideCount());
		assertEquals(0, objects().size());
		assertEquals(0, second.getSlideDto().getChildren().size());
	}

	@Test
	void playsFromTheFirstSlideToTheLastAndStops() throws Exception {
		final SlidePane second = rectangleMovedOnSlide2();
		// Where the object sits at the end of slide 2's animation; playback has to finish there.
		final double end = x();
		interact(() -> {
			// Short durations keep playback well inside the 5-second wait.
			first.setDuration(1);
			second.setDuration(0.2);
		});
		clickOn("设置");
		clickOn("播放");
		assertSame(first, editor.getSlide());
		// Playback starts on slide 1 and moves on to slide 2 by itself.
		WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> editor.getSlide() == second);
		WaitForAsyncUtils.waitForFxEvents();
		assertEquals(end, x(), 0.5);
		clickOn("矩形");
		// Once playback is over, adding a shape works again and lands on slide 2.
		assertEquals(2, second.getSlideDto().getChildren().size());

		interact(() -> {
			first.setDuration(5);
			// With slide 1 lasting 5 seconds, the animation is still running when measured right
			// after starting.
			editor.playSlides(false, true, false);
		});
		final double start = x();
		// Mid-playback the object is away from its final place and not yet fully opaque.
		assertNotEquals(start, end, 0.5);
		assertTrue(objects().get(0).getContentNode().getOpacity() < 1);
		clickOn("设置");
		// Stopping returns to slide 1 with its one object, back where playback began and at full
		// opacity.
		clickOn("停止");
		assertSame(first, editor.getSlide());
		assertEquals(1, objects().size());
		assertEquals(start, x(), 0.5);
		assertEquals(1, objects().get(0).getContentNode().getOpacity());
		clickOn("椭圆");
		assertEquals(2, first.getSlideDto().getChildren().size());
	}

	@Test
	void keepsTheCameraPerSlide() {
		// The scroll pane wrapping the canvas, whose vertical value is kept per slide.
		final ScrollPane scroll = lookup(n -> n instanceof ScrollPane
				&& ((ScrollPane) n).getContent() == PrimaryPresenter.THE_CANVAS).query();
		clickOn("放大");
		// One click on 放大 scales by 1.25; a new slide starts with the current slide's scale.
		assertEquals(1.25, first.getScale().getX(), 1e-9);
		interact(editor::addSlide);
		final SlidePane second = editor.getSlide();
		assertEquals(1.25, second.getScale().getX(), 1e-9);
		clickOn("缩小");
		interact(() -> scroll.setVvalue(0.5));
		assertEquals(1, second.getScale().getX(), 1e-9);
		assertEquals(0.5, second.getSlideDto().getVvalue(), 1e-9);
		// Zooming out on slide 2 leaves slide 1's scale untouched.
		assertEquals(1.25, first.getScale().getX(), 1e-9);

		clickOn(first.getChildren().get(0));
		// Switching slides restores that slide's canvas scale and vertical scroll; slide 1 was
		// never scrolled, so its value is 0.
		assertEquals(1.25, PrimaryPresenter.THE_CANVAS.getScaleX(), 1e-9);
		assertEquals(0, scroll.getVvalue(), 1e-9);
		clickOn(second.getChildren().get(0));
		assertEquals(1, PrimaryPresenter.THE_CANVAS.getScaleX(), 1e-9);
		assertEquals(0.5, scroll.getVvalue(), 1e-9);
	}

	@Test
	void recoversTheSelectedObjectToThePreviousSlide() {
		clickOn("矩形");
		final double width = width();
		interact(editor::addSlide);
		final SlidePane second = editor.getSlide();
		move(150);
		interact(() -> {
			// Dragging the corner anchor 60 to the right resizes the object on slide 2;
			// endDrag(false) ends that resize.
			final AnchorHandle corner = objects().get(0).findAnchor(AnchorType.CORNER);
			corner.setCenterX(corner.getCenterX() + 60);
			objects().get(0).endDrag(false);
		});
		interact(() -> editor.loadSlide(first, true));
		// Slide 1 gets its own move of 50, giving the position the restore should return to.
		move(50);
		final double before = x();
		interact(() -> {
			editor.loadSlide(second, true);
			// The restore acts on the selected object.
			objects().get(0).setSelected(true);
		});
		assertNotEquals(before, x(), 0.5);
		assertNotEquals(width, width(), 0.5);
		// 恢复 brings the object back to slide 1's position and size and drops slide 2's own
		// animation, keeping only the inherited one.
		clickOn("恢复");
		assertEquals(before, x(), 0.5);
		assertEquals(width, width(), 0.5);
		assertEquals(0, dto(second).getThisAnimations().size());
		assertEquals(1, dto(second).getHisAnimations().size());
	}
}
