/*
 * Draws a draggable circular handle whose center drives two external coordinate properties, so
 * moving the handle moves whatever those properties feed. The handle copies later changes to its
 * owner's content-node transforms, so it stays over the transformed content. A drag keeps the
 * circle inside the canvas's preferred size and asks the owner for an aligned anchor. When that
 * anchor belongs to another owner, the stick option is on and the two centers are within 5 pixels
 * on each axis, the user is asked to confirm linking the two handles. Double-clicking passes the
 * handle to the owner for editing, and fixInPlace later turns all mouse handling off.
 */
package alignment;

import com.jalderel.animation.views.PrimaryPresenter;
import com.gluonhq.charm.glisten.control.Alert;

import animation.FreeDrawObject;
import animation.SelectableNode;

import app.media.I18n;
import app.slide.EditorHost;

import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.StrokeType;
import javafx.scene.transform.Transform;

/**
 * AnchorHandle is a drag-able Circle whose center drives the given x/y properties
 * and which can be bound to a handle of another node when dropped onto it.
 */
public final class AnchorHandle extends Circle {

    private ResourceBundle resources = I18n.getBundle();

    private final EditorHost owner;
    private final AnchorType kind;
    private boolean linked;

    public AnchorHandle(AnchorType type, SelectableNode node, Color color, final DoubleProperty x,
            final DoubleProperty y) {
        // The radius of 10 is the margin used by the canvas bounds check in the drag handler.
        super(x.get(), y.get(), 10);
        owner = node;
        kind = type;

        // The fill is the given color at half opacity, so content under the handle stays visible,
        // while the outline uses the full color.
        setFill(color.deriveColor(1, 1, 1, 0.5));
        setStroke(color);
        setStrokeWidth(2);
        setStrokeType(StrokeType.OUTSIDE);

        // The binding runs from the circle to x and y, so the properties follow the handle and not
        // the reverse.
        x.bind(centerXProperty());
        y.bind(centerYProperty());
        // Only changes after construction are copied: added transforms are appended and removed
        // ones are dropped, so the handle is drawn in the same space as the owner's content.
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

        // Holds the gap between the pointer and the center at press time, so a drag moves the
        // circle without jumping its center onto the pointer.
        class DragDelta {
            double offsetX;
            double offsetY;
        }
        final DragDelta dragDelta = new DragDelta();

        setOnMousePressed(ev -> {
            // Example: center at 100 and press at 96 give an offset of 4, so dragging to 150 puts
            // the center at 154.
            dragDelta.offsetX = getCenterX() - ev.getX();
            dragDelta.offsetY = getCenterY() - ev.getY();
            getScene().setCursor(Cursor.MOVE);
            ev.consume();
        });
        setOnMouseReleased(ev -> {
            getScene().setCursor(Cursor.HAND);
            owner.endDrag(false);
            ev.consume();
        });
        setOnMouseDragged(ev -> {
            final double newX;
            final double newY;
            // With radius 10 and a preferred width of 800, newX is accepted only strictly between
            // 10 and 790. Outside that range the circle stays put and no alignment check runs.
            if ((newX = ev.getX() + dragDelta.offsetX) - getRadius() > 0 && newX + getRadius() < PrimaryPresenter.THE_CANVAS.getPrefWidth()) {
                if ((newY = ev.getY() + dragDelta.offsetY) - getRadius() > 0 && newY + getRadius() < PrimaryPresenter.THE_CANVAS.getPrefHeight()) {
                    setCenterX(newX);
                    setCenterY(newY);

                    final AnchorHandle target;
                    // The owner gets both local and scene coordinates, and null means there is no
                    // candidate anchor.
                    if ((target = owner.findAlignedAnchor(this, newX, newY, ev
                            .getSceneX(), ev.getSceneY())) != null) {
                        // A handle of the same owner is never a link target.
                        if (target.owner != owner) {
                            if (!PrimaryPresenter.PRIMARY_PRESENTER.getStickOption()) {
                                return;
                            }
                            // A handle that is already linked or bound is skipped, so the prompt
                            // is not shown again on every drag event.
                            if (linked || this.centerXProperty().isBound()) {
                                return;
                            }
                            final Optional<ButtonType> rs;
                            // Example: centers (100,100) and (103,96) pass the check, while
                            // (106,100) does not, because 6 is not below 5.
                            if (Math.abs(getCenterX() - target.getCenterX()) < 5 && Math.abs(getCenterY() - target.getCenterY()) < 5) {
                                final Alert alert = new Alert(javafx.scene.control.Alert.AlertType.CONFIRMATION, resources.getString("anchor.bind.tip"));
                                // showAndWait blocks inside the drag handler until the user
                                // answers, and only OK links the handles.
                                if ((rs = alert.showAndWait()).isPresent() && rs.get().equals(ButtonType.OK)) {
                                    // Two free-draw objects are joined through connect. Any other
                                    // pair has its centers bound, and the link is recorded by
                                    // owner labels and anchor kinds.
                                    if (owner instanceof FreeDrawObject && target.owner instanceof FreeDrawObject) {
                                        ((FreeDrawObject) owner)
                                                .connect((FreeDrawObject) target.owner, this, target);
                                    } else {
                                        bindCenterTo(target);
                                        owner.linkHandles(owner.getLabel(), kind, target.owner.getLabel(), target.kind);
                                    }
                                }
                            }
                        }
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
                owner.editAnchor(this);
                ev.consume();
            }
        });
    }

    /**
     * Replaces every mouse handler with one that only consumes the event, so the handle can no
     * longer be dragged or edited and does not change the cursor. The transform listener and any
     * bindings stay in place.
     */
    public final void fixInPlace() {
        setOnMousePressed(MouseEvent::consume);
        setOnMouseReleased(MouseEvent::consume);
        setOnMouseDragged(MouseEvent::consume);
        setOnMouseEntered(MouseEvent::consume);
        setOnMouseExited(MouseEvent::consume);
        setOnMouseClicked(MouseEvent::consume);
    }

    public final void bindCenterTo(final AnchorHandle target) {
        // With bindBidirectional, the target first takes this handle's value, so the target snaps
        // onto this handle and both move together from then on.
        target.centerXProperty().bindBidirectional(this.centerXProperty());
        target.centerYProperty().bindBidirectional(this.centerYProperty());
        // Both handles are flagged, so neither one offers to link again.
        linked = target.linked = true;
    }

}
