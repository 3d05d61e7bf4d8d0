package app.media;

import javafx.animation.Transition;
import javafx.util.Duration;

/**
 * A transition that changes nothing and only takes time.
 */
public final class EmptyTransition extends Transition {

	public EmptyTransition(Duration duration) {
		setCycleDuration(duration);
	}

	@Override
	protected void interpolate(double frac) {
		// nothing to animate
	}
}
