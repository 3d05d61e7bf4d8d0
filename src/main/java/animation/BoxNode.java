/*
 * Holds the four box coordinates as properties and binds the content's position and size to them.
 * Moving the gold CORNER handle at (maxX, maxY) therefore resizes a Rectangle or ImageView while
 * (minX, minY) stays. Subclasses animate through boxKeyValues and resize through setBoxSize, and
 * both go through the handle.
 */
package animation;

import alignment.AnchorHandle;
import alignment.AnchorType;
import app.slide.SlideEditorApi;
import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.paint.dto.DraggableBoxDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyValue;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * An object in a box (a Rectangle or an ImageView) whose min point stays and whose
 * CORNER handle at (maxX, maxY) sets the width and height.
 */
abstract class BoxNode extends ShapeNode {

	final DoubleProperty minX;
	final DoubleProperty minY;
	final DoubleProperty maxX;
	final DoubleProperty maxY;
	final AnchorHandle corner;

	BoxNode(SlideEditorApi handler, Node content, DoubleProperty minX, DoubleProperty minY, DoubleProperty maxX, DoubleProperty maxY) {
		super(handler, content);
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		// The handle is created before the bindings, and its centre drives maxX and maxY.
		corner = newHandle(AnchorType.CORNER, Color.GOLD, maxX, maxY);
		DoubleBinding width = maxX.subtract(minX);
		DoubleBinding height = maxY.subtract(minY);
		// Any content that is not a Rectangle is cast to ImageView, so only these two node types
		// may be passed in.
		if (content instanceof Rectangle rect) {
			rect.xProperty().bind(minX);
			rect.yProperty().bind(minY);
			rect.widthProperty().bind(width);
			rect.heightProperty().bind(height);
		} else {
			ImageView view = (ImageView) content;
			view.xProperty().bind(minX);
			view.yProperty().bind(minY);
			view.fitWidthProperty().bind(width);
			view.fitHeightProperty().bind(height);
		}
		// The pivot follows the box centre: for (10, 20) to (110, 60) it sits at (60, 40).
		finish(minX.add(maxX).divide(2), minY.add(maxY).divide(2));
	}

	final List<KeyValue> boxKeyValues(DraggableBoxDto to) {
		List<KeyValue> keyValues = new ArrayList<>();
		addKeyValue(keyValues, minX, to.getMinX());
		addKeyValue(keyValues, minY, to.getMinY());
		// The max point is animated through the corner handle's centre, which drives maxX and
		// maxY; unchanged values add no KeyValue.
		addKeyValue(keyValues, corner.centerXProperty(), to.getMaxX());
		addKeyValue(keyValues, corner.centerYProperty(), to.getMaxY());
		return keyValues;
	}

	/** Sets the box to this size, the min point staying. */
	final void setBoxSize(double width, double height) {
		// For minX 10 and width 50 the corner moves to x 60, so maxX becomes 60.
		corner.setCenterX(minX.get() + width);
		corner.setCenterY(minY.get() + height);
	}

	static Image loadImage(String fileName) {
		// File names are relative to the application root directory and are turned into a file URI
		// for Image.
		return new Image(new File(AnimationApplication.getRootDir(), fileName).toURI().toString());
	}
}
