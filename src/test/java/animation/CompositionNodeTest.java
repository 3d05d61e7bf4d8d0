/*
 * Tests CompositionNode on groups built as the presenter builds them: live FreeDrawObjects turned
 * into DTOs and wrapped in a DraggableCompositionDto. Every node is made and checked on the JavaFX
 * thread through fx, all sharing one NoopSlideEditor. The checks cover member ids and placement
 * through grouping and a DTO round trip, member animations fitted into the slide time, a move that
 * starts where the group stands, and hit testing limited to the members.
 */
package animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.media.MatrixTransform;
import app.slide.NoopSlideEditor;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableCompositionDto;
import com.jalderel.animation.paint.dto.DraggableFreeDrawDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.MoveDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.animation.Animation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

class CompositionNodeTest {
	/**
	 * One editor shared by every node the tests create.
	 */
	private static final SlideEditorApi HANDLER = new NoopSlideEditor();

	@BeforeAll
	static void startToolkit() throws Exception {
		// Starts the JavaFX toolkit once, so asyncFx has a thread to run on.
		FxToolkit.registerPrimaryStage();
	}

	private static <T> T fx(Callable<T> task) throws Exception {
		// Runs the task on the JavaFX thread and blocks until it ends; a failure comes back
		// wrapped in an ExecutionException.
		return WaitForAsyncUtils.asyncFx(task).get();
	}

	/** a live drawing as the presenter has it on the canvas */
	private static FreeDrawObject drawing(String id, double... xy) {
		List<XYDto> dots = new ArrayList<>();
		// xy is read in pairs, so drawing("a", 10, 10, 50, 40) gives dots (10, 10) and (50, 40).
		for (int i = 0; i < xy.length; i += 2) {
			dots.add(new XYDto(xy[i], xy[i + 1]));
		}
		FreeDrawObject node = FreeDrawObject.create(HANDLER, new DraggableFreeDrawDto(dots));
		node.setId(id);
		return node;
	}

	private static CompositionNode group(FreeDrawObject... members) {
		List<DraggableObjectDto> dtos = new ArrayList<>();
		for (FreeDrawObject member : members) {
			dtos.add(member.toDto());
		}
		return CompositionNode.create(HANDLER, new DraggableCompositionDto(dtos));
	}

	@Test
	void groupOfLiveNodesKeepsItsMembersAndRoundTrips() throws Exception {
		fx(() -> {
			FreeDrawObject moved = drawing("a", 10, 10, 50, 40);
			// A transform is added to a before grouping; the group's copy of a must then have the
			// same bounds in parent, so a member's placement survives toDto.
			moved.getContentNode().getTransforms().add(new MatrixTransform(1, 0, 5, 0, 1, 6, 5, 6));
			CompositionNode group = group(moved, drawing("b", 60, 20, 90, 80));
			assertEquals(Set.of("a", "b"), group.getMemberNodes().keySet());
			assertEquals(moved.getContentNode().getBoundsInParent(),
					group.getMemberNodes().get("a").getContentNode().getBoundsInParent());
			DraggableCompositionDto dto = (DraggableCompositionDto) group.toDto();
			assertEquals(2, dto.getMembers().size());
			assertEquals(Set.of("a", "b"), CompositionNode.create(HANDLER, dto).getMemberNodes().keySet());
			return null;
		});
	}

	@Test
	void membersPlaySubTimesWithinTheSlideTime() throws Exception {
		Animation member = fx(() -> {
			CompositionNode group = group(drawing("a", 10, 10, 50, 40), drawing("b", 60, 20, 90, 80));
			DraggableCompositionDto pre = (DraggableCompositionDto) group.toDto();
			// Only member a's second dot changes below, so exactly one member animation is
			// expected.
			DraggableCompositionDto next = (DraggableCompositionDto) group.toDto();
			((DraggableFreeDrawDto) next.getMembers().get(0)).getDots().set(1, new XYDto(70, 70));
			List<Animation> animations = group.buildTransitions(pre, next, Duration.seconds(3), 4);
			assertEquals(1, animations.size());
			return animations.get(0);
		});
		// Four cycles inside a 3 s total mean each cycle lasts 0.75 s, so the member fits the
		// slide time.
		assertEquals(4, member.getCycleCount());
		assertEquals(Duration.seconds(3), member.getTotalDuration());
	}

	/** the presenter's click at a point of the group's content, in screen coordinates */
	private static boolean clickHits(CompositionNode group, double x, double y) {
		Point2D screen = group.getContentNode().localToScreen(x, y);
		// A primary click at the screen point, the same pair the presenter's click handler passes
		// to hitTest.
		MouseEvent click = new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, screen.getX(), screen.getY(), MouseButton.PRIMARY,
				1, false, false, false, false, false, false, false, false, false, true, null);
		return group.hitTest(click, screen);
	}

	@Test
	void groupMovesFromItsPlaceAndIsHitOnlyOnItsMembers() throws Exception {
		fx(() -> {
			CompositionNode group = group(drawing("a", 200, 100, 250, 140), drawing("b", 300, 150, 350, 200));
			Stage stage = FxToolkit.toolkitContext().getRegisteredStage();
			// The group must be in a shown window for localToScreen to give a point.
			stage.setScene(new Scene(new Pane(group)));
			stage.show();
			Node content = group.getContentNode();
			double x = content.getBoundsInParent().getMinX();
			double y = content.getBoundsInParent().getMinY();
			DraggableCompositionDto next = (DraggableCompositionDto) group.toDto();
			next.setThisAnimations(List.of(new MoveDto(40, 30, 40, 30)));
			Animation move = group.buildTransitions(group.toDto(), next, Duration.seconds(1), 1).get(0);
			move.play();
			move.pause();
			// At time zero the content must still stand where it was before play, within half a
			// pixel.
			move.jumpTo(Duration.ZERO);
			assertEquals(x, content.getBoundsInParent().getMinX(), 0.5);
			assertEquals(y, content.getBoundsInParent().getMinY(), 0.5);

			// (225, 120) is the midpoint of a's segment from (200, 100) to (250, 140); (20, 20) is
			// outside both members; (280, 120) lies inside the group's overall box (200 to 350 by
			// 100 to 200) but on neither member, so a hit needs a member, not just the box.
			assertTrue(clickHits(group, 225, 120));
			assertFalse(clickHits(group, 20, 20));
			assertFalse(clickHits(group, 280, 120));
			return null;
		});
	}
}
