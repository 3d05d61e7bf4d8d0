package app.media;

import javafx.scene.transform.Affine;

/**
 * A move kept as an affine: the matrix holds the local translation,
 * the pivot holds the visual move.
 */
public final class MatrixTransform extends Affine {

	/** visual move along x */
	private final double pivotX;
	/** visual move along y */
	private final double pivotY;

	public MatrixTransform(double mxx, double mxy, double tx, double myx, double myy, double ty,
			double pivotX, double pivotY) {
		super(mxx, mxy, tx, myx, myy, ty);
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public double getPivotX() {
		return pivotX;
	}

	public double getPivotY() {
		return pivotY;
	}
}
