package app.media;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.Affine;

/**
 * A rotation by {@link #angleProperty()} (degrees) about (startX, startY), kept as an affine
 * that follows the property, together with the data needed to rebuild the rotate step.
 */
public final class FlipRotateTransform extends Affine {

	/** rotation angle in degrees */
	private final DoubleProperty angle = new SimpleDoubleProperty(this, "angle");
	/** x of the original rotation pivot */
	private final double pivotX;
	/** y of the original rotation pivot */
	private final double pivotY;
	/** angle offset */
	private final double offset;
	/** x of the (flipped) pivot the rotation is applied about */
	private final double startX;
	/** y of the (flipped) pivot the rotation is applied about */
	private final double startY;
	/** flipped up-down */
	private final boolean flipX;
	/** flipped left-right */
	private final boolean flipY;

	public FlipRotateTransform(double angle, double pivotX, double pivotY, double offset,
			double startX, double startY, boolean flipX, boolean flipY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.offset = offset;
		this.startX = startX;
		this.startY = startY;
		this.flipX = flipX;
		this.flipY = flipY;
		this.angle.set(angle);
		updateMatrix();
		this.angle.addListener((obs, ov, nv) -> updateMatrix());
	}

	/** recompute the 2D rotation matrix about (startX, startY), like javafx Rotate */
	private void updateMatrix() {
		final double rad = Math.toRadians(angle.get());
		final double cos = Math.cos(rad);
		final double sin = Math.sin(rad);
		setToTransform(cos, -sin, startX - cos * startX + sin * startY,
				sin, cos, startY - sin * startX - cos * startY);
	}

	public DoubleProperty angleProperty() {
		return angle;
	}

	public double getAngle() {
		return angle.get();
	}

	public double getPivotX() {
		return pivotX;
	}

	public double getPivotY() {
		return pivotY;
	}

	public double getOffset() {
		return offset;
	}

	public double getStartX() {
		return startX;
	}

	public double getStartY() {
		return startY;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isFlipY() {
		return flipY;
	}
}
