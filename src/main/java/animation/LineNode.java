/*
 * A straight line object on a slide: a JavaFX Line with a START handle (green) on its start point
 * and an END handle (red) on its end point, and a pivot bound to the midpoint. It is built from
 * and saved to a DraggableLineDto. Slide-to-slide animation moves the two handle centres toward
 * the next DTO's ends, and the scribe animation gets a single start-to-end path. ShapeNode
 * supplies the handle map, moving, placing and the shared transition steps.
 */
package animation;

import alignment.AnchorType;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableLineDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyValue;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public final class LineNode extends ShapeNode {

	private final Line line;

	public LineNode(SlideEditorApi handler, double startX, double startY, double endX, double endY) {
		// The superclass stores the Line as content; the cast below keeps a typed reference to the
		// same node.
		super(handler, new Line(startX, startY, endX, endY));
		line = (Line) content;
		newHandle(AnchorType.START, Color.GREEN, line.startXProperty(), line.startYProperty());
		// END is made after START, so it is the last handle made and the one that ShapeNode's
		// SHEER moveBy shifts.
		newHandle(AnchorType.END, Color.RED, line.endXProperty(), line.endYProperty());
		// finish must come after both handles because it adds the handle map's values to the
		// children. The pivot tracks the midpoint: ends (0,0) and (100,40) give (50,20), and it
		// follows either end when that end is dragged.
		finish(line.startXProperty().add(line.endXProperty()).divide(2),
				line.startYProperty().add(line.endYProperty()).divide(2));
	}

	public static LineNode create(SlideEditorApi handler, DraggableLineDto dto) {
		LineNode node = new LineNode(handler, dto.getStartX(), dto.getStartY(), dto.getEndX(), dto.getEndY());
		// The constructor takes only the four end coordinates; the same DTO is then handed to
		// fromDto.
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		DraggableLineDto dto = new DraggableLineDto(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY());
		toDto(dto);
		return dto;
	}

	/** A line has no inside: its colour is the fill colour too. */
	@Override
	public void setFill(Paint value, double width, boolean change) {
		line.setStroke(value);
		line.setStrokeWidth(width);
		super.setFill(value, width, change);
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		// Null tells ShapeNode.buildTransitions that the target is not a line, so it returns an
		// empty list.
		if (!(dto instanceof DraggableLineDto to)) {
			return null;
		}
		List<KeyValue> keyValues = new ArrayList<>();
		// The targets are the handle centres, not the Line properties. addKeyValue skips
		// coordinates that are already equal, so if only the end's x goes from 100 to 150, one
		// KeyValue results.
		addKeyValue(keyValues, findAnchor(AnchorType.START).centerXProperty(), to.getStartX());
		addKeyValue(keyValues, findAnchor(AnchorType.START).centerYProperty(), to.getStartY());
		addKeyValue(keyValues, findAnchor(AnchorType.END).centerXProperty(), to.getEndX());
		addKeyValue(keyValues, findAnchor(AnchorType.END).centerYProperty(), to.getEndY());
		return keyValues;
	}

	@Override
	protected boolean hasCustomAnimation() {
		return true;
	}

	@Override
	protected List<Path> getScribePaths(XYDto translate) {
		// Both ends are shifted by translate; scribe then grows the canvas to the path bounds plus
		// the line width.
		return scribe(new Path(new MoveTo(line.getStartX() + translate.getX(), line.getStartY() + translate.getY()),
				new LineTo(line.getEndX() + translate.getX(), line.getEndY() + translate.getY())));
	}

	@Override
	protected Point2D getStartPosition() {
		return new Point2D(line.getStartX(), line.getStartY());
	}
}
