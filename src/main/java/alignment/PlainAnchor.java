/*
 * Draws a draggable circular handle whose position is allowed only where its owner's dragTo
 * accepts the pointer. It keeps no bound coordinates: the owner learns each move as scene
 * coordinates. The handle copies later changes to the owner's content-node transforms, so it stays
 * over the transformed content. Releasing the mouse reports the final point and then ends the
 * drag, and double-clicking opens the owner's animation dialog.
 */
package alignment;

import com.jalderel.animation.views.PrimaryPresenter;

import animation.SelectableNode;

import app.slide.EditorHost;

import javafx.collections.ListChangeListener;
import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.StrokeType;
import javafx.scene.transform.Transform;

/**
 * PlainAnchor is a drag-able Circle that can only be moved where its owner accepts the point.
 */
public final class PlainAnchor extends Circle {

    private final EditorHost owner;

    public PlainAnchor(SelectableNode node, Color color, final double x, final double y) {
        super(x, y, 10);
        owner = node;

        setFill(color.deriveColor(1, 1, 1, 0.5));
        setStroke(color);
        setStrokeWidth(2);
        setStrokeType(StrokeType.OUTSIDE);

        // Mirrors added and removed transforms from the owner's content node so the handle lines
        // up with the content.
        node.getContentNode().getTransforms().addListener((ListChangeListener<Transform>) c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    getTransforms().addAll(c.getAddedSubList());
                }
                if (c.wasRemoved()) {
                    getTransforms().removeAll(c.getRemoved());
                }
            }
        });

        setOnMousePressed(ev -> {
            // No offset is recorded, so during a drag the center follows the pointer itself.
            getScene().setCursor(Cursor.MOVE);
            ev.consume();
        });
        setOnMouseReleased(ev -> {
            getScene().setCursor(Cursor.HAND);
            // The release point is sent once more before endDrag(true), so the owner sees it even
            // when the last drag event fell outside the canvas bounds.
            owner.dragTo(ev.getSceneX(), ev.getSceneY());
            owner.endDrag(true);
            ev.consume();
        });
        setOnMouseDragged(ev -> {
            final double newX;
            final double newY;
            // Same bounds rule as the linked handle: with radius 10 the center must stay strictly
            // more than 10 pixels inside the canvas's preferred size.
            if ((newX = ev.getX()) - getRadius() > 0 && newX + getRadius() < PrimaryPresenter.THE_CANVAS.getPrefWidth()) {
                if ((newY = ev.getY()) - getRadius() > 0 && newY + getRadius() < PrimaryPresenter.THE_CANVAS.getPrefHeight()) {
                    // The circle moves only when the owner accepts the scene point, so a rejected
                    // point leaves the handle where it was.
                    if (owner.dragTo(ev.getSceneX(), ev.getSceneY())) {
                        setCenterX(newX);
                        setCenterY(newY);
                    }
                }
            }
            ev.consume();
        });
        setOnMouseEntered(ev -> {
            if (!ev.isPrimaryButtonDown()) {
                getScene().setCursor(Cursor.HAND);
                ev.consume();
            }
        });
        setOnMouseExited(ev -> {
            if (!ev.isPrimaryButtonDown()) {
                getScene().setCursor(Cursor.DEFAULT);
                ev.consume();
            }
        });
        setOnMouseClicked(ev -> {
            if (ev.getButton().equals(MouseButton.PRIMARY) && ev.getClickCount() >= 2) {
                owner.showAnimationDialog();
                ev.consume();
            }
        });
    }

}
