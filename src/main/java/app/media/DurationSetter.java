package app.media;

/**
 * Receives a duration in seconds.
 */
@FunctionalInterface
public interface DurationSetter {

	void setDuration(double duration);
}
