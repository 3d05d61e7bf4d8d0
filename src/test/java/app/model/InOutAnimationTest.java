/*
 * Checks that every InAnimation leaves a node fully opaque at x shift 0 and every OutAnimation
 * leaves it fully transparent, by running each animation to its end on the JavaFX thread.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.animation.Animation;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

class InOutAnimationTest {
	@BeforeAll
	static void startToolkit() throws Exception {
		FxToolkit.registerPrimaryStage();
	}

	/** plays the animation to its end and returns the node's opacity and x shift */
	private static double[] end(Node node, Animation anim) throws Exception {
		// Animations and node properties must be touched on the FX thread; asyncFx runs the block
		// there and get() waits for the result.
		return WaitForAsyncUtils.asyncFx(() -> {
			anim.play();
			// Jumping to the total duration applies the final frame at once, so no test waits out
			// the 500 ms.
			anim.jumpTo(anim.getTotalDuration());
			return new double[] {node.getOpacity(), node.getTranslateX()};
		}).get();
	}

	@Test
	void inAnimationsEndVisibleInPlace() throws Exception {
		for (InAnimation in : InAnimation.values()) {
			Rectangle node = new Rectangle(10, 10);
			// Starting invisible ensures an opacity of 1 at the end comes from the animation.
			node.setOpacity(0);
			double[] state = end(node, in.createAnimation(node, Duration.millis(500), 80));
			assertEquals(1, state[0], 1e-9, in.name());
			assertEquals(0, state[1], 1e-9, in.name());
		}
	}

	@Test
	void outAnimationsEndGone() throws Exception {
		for (OutAnimation out : OutAnimation.values()) {
			Rectangle node = new Rectangle(10, 10);
			// A fresh rectangle starts at opacity 1, so 0 at the end is the animation's doing.
			assertEquals(0, end(node, out.createAnimation(node, Duration.millis(500), 80))[0], 1e-9, out.name());
		}
	}
}
