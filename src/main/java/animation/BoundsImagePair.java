/*
 * Holds a rectangle given by its minimum and maximum x and y, with one image for inside and one
 * for outside.
 */
package animation;

import javafx.scene.image.Image;

final class BoundsImagePair {
	double minX, minY, maxX, maxY;
	Image inside, outside;

	public BoundsImagePair(double minx, double miny, double maxx, double maxy, Image inside, Image outside) {
		this.minX = minx;
		this.minY = miny;
		this.maxX = maxx;
		this.maxY = maxy;
		this.inside = inside;
		this.outside = outside;
	}
}
