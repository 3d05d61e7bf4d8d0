package animation;

import com.jalderel.animation.paint.dto.XYDto;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

/**
 * Listens to the scribe PathTransition and draws the stroke the pen leaves,
 * from the last point to where the hand is now.
 */
public final class ScribeStrokeListener implements ChangeListener<Duration> {

	private final SelectableNode node;
	private final GraphicsContext gc;
	private double lastX;
	private double lastY;

	public ScribeStrokeListener(SelectableNode node, Point2D start, XYDto translate, GraphicsContext gc) {
		this.node = node;
		this.gc = gc;
		lastX = start.getX() + translate.getX();
		lastY = start.getY() + translate.getY();
		// the hand waits at the start, so the first stroke does not come from elsewhere
		Bounds bounds = node.handView.getLayoutBounds();
		// Centring the hand's layout bounds on the start point makes the first changed() stroke
		// begin there.
		node.handView.setTranslateX(lastX - bounds.getCenterX());
		node.handView.setTranslateY(lastY - bounds.getCenterY());
	}

	@Override
	public void changed(ObservableValue<? extends Duration> observable, Duration oldValue, Duration newValue) {
		ImageView hand = node.handView;
		Bounds bounds = hand.getLayoutBounds();
		double x = hand.getTranslateX() + bounds.getCenterX();
		double y = hand.getTranslateY() + bounds.getCenterY();
		// Colour and width are read on every tick, so a change made while playing shows on the
		// next segment.
		gc.setStroke(node.getFillColor());
		gc.setLineWidth(node.getLineWidth());
		gc.strokeLine(lastX, lastY, x, y);
		// Each segment starts where the last one ended, so the strokes join into one line.
		lastX = x;
		lastY = y;
	}
}
