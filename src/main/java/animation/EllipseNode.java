/*
 * Draws an ellipse whose radii are bound to the distance from its centre to a gold CORNER handle.
 * Dragging the handle resizes it while the centre, which is also the pivot, stays put. Transitions
 * animate the centre and the handle together, and the scribe entry draws the outline as two half
 * arcs starting at the rightmost point.
 */
package animation;

import alignment.AnchorHandle;
import alignment.AnchorType;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableEllipseDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyValue;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class EllipseNode extends ShapeNode {

	private final Ellipse ellipse;
	private final AnchorHandle corner;

	public EllipseNode(SlideEditorApi handler, double centerX, double centerY, double radiusX, double radiusY) {
		super(handler, new Ellipse(centerX, centerY, radiusX, radiusY));
		ellipse = (Ellipse) content;
		// The handle starts at centre plus radii: centre (100, 50) with radii (30, 20) puts it at
		// (130, 70), and moving it to x 140 makes radiusX 40.
		SimpleDoubleProperty cornerX = new SimpleDoubleProperty(centerX + radiusX);
		SimpleDoubleProperty cornerY = new SimpleDoubleProperty(centerY + radiusY);
		corner = newHandle(AnchorType.CORNER, Color.GOLD, cornerX, cornerY);
		ellipse.radiusXProperty().bind(cornerX.subtract(ellipse.centerXProperty()));
		ellipse.radiusYProperty().bind(cornerY.subtract(ellipse.centerYProperty()));
		finish(ellipse.centerXProperty(), ellipse.centerYProperty());
	}

	public static EllipseNode create(SlideEditorApi handler, DraggableEllipseDto dto) {
		EllipseNode node = new EllipseNode(handler, dto.getCenterX(), dto.getCenterY(), dto.getRadiusX(), dto.getRadiusY());
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		DraggableEllipseDto dto = new DraggableEllipseDto(ellipse.getCenterX(), ellipse.getCenterY(),
				ellipse.getRadiusX(), ellipse.getRadiusY());
		toDto(dto);
		return dto;
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		if (!(dto instanceof DraggableEllipseDto to)) {
			return null;
		}
		List<KeyValue> keyValues = new ArrayList<>();
		addKeyValue(keyValues, ellipse.centerXProperty(), to.getCenterX());
		addKeyValue(keyValues, ellipse.centerYProperty(), to.getCenterY());
		// The target corner is the target centre plus the target radius, so the bound radii reach
		// the DTO's values when both arrive.
		addKeyValue(keyValues, corner.centerXProperty(), to.getCenterX() + to.getRadiusX());
		addKeyValue(keyValues, corner.centerYProperty(), to.getCenterY() + to.getRadiusY());
		return keyValues;
	}

	@Override
	protected boolean hasCustomAnimation() {
		return true;
	}

	@Override
	protected List<Path> getScribePaths(XYDto translate) {
		double x = ellipse.getCenterX() + translate.getX();
		double y = ellipse.getCenterY() + translate.getY();
		double rx = ellipse.getRadiusX();
		double ry = ellipse.getRadiusY();
		// A single ArcTo cannot close on its own start point, so the outline runs to the leftmost
		// point and back as two half arcs in the same sweep direction; the translate offset shifts
		// only the centre, not the radii.
		return scribe(new Path(new MoveTo(x + rx, y), new ArcTo(rx, ry, 0, x - rx, y, false, true),
				new ArcTo(rx, ry, 0, x + rx, y, false, true)));
	}

	@Override
	protected Point2D getStartPosition() {
		// This is the first point of the scribe path, before translation.
		return new Point2D(ellipse.getCenterX() + ellipse.getRadiusX(), ellipse.getCenterY());
	}
}
