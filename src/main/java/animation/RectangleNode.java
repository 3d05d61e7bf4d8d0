/*
 * A rectangle whose bounds live in BoxNode's properties. create restores it from a
 * DraggableRectangleDto, toDto saves its min and max points, and keyValuesTo animates them only
 * toward a rectangle DTO. For the scribe entry it supplies a closed outline starting at the min
 * corner.
 */
package animation;

import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.DraggableRectangleDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.List;

import javafx.animation.KeyValue;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

public final class RectangleNode extends BoxNode {

	public RectangleNode(SlideEditorApi handler, double minX, double minY, double maxX, double maxY) {
		super(handler, new Rectangle(), new SimpleDoubleProperty(minX), new SimpleDoubleProperty(minY),
				new SimpleDoubleProperty(maxX), new SimpleDoubleProperty(maxY));
	}

	public static RectangleNode create(SlideEditorApi handler, DraggableRectangleDto dto) {
		RectangleNode node = new RectangleNode(handler, dto.getMinX(), dto.getMinY(), dto.getMaxX(), dto.getMaxY());
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		DraggableRectangleDto dto = new DraggableRectangleDto(minX.get(), minY.get(), maxX.get(), maxY.get());
		toDto(dto);
		return dto;
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		return dto instanceof DraggableRectangleDto box
				? boxKeyValues(box) : null;
	}

	@Override
	protected boolean hasCustomAnimation() {
		return true;
	}

	@Override
	protected List<Path> getScribePaths(XYDto translate) {
		// The translate offset shifts all four corners alike, so the outline keeps the box size.
		double x1 = minX.get() + translate.getX();
		double y1 = minY.get() + translate.getY();
		double x2 = maxX.get() + translate.getX();
		double y2 = maxY.get() + translate.getY();
		// The outline goes from (minX, minY) along the top edge, down the right side, back along
		// the bottom and up to its start, the point getStartPosition returns.
		return scribe(new Path(new MoveTo(x1, y1), new LineTo(x2, y1), new LineTo(x2, y2),
				new LineTo(x1, y2), new LineTo(x1, y1)));
	}

	@Override
	protected Point2D getStartPosition() {
		return new Point2D(minX.get(), minY.get());
	}
}
