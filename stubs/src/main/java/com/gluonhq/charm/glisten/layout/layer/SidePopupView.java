// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.layout.Layer;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public final class SidePopupView extends Layer {

    private EventHandler<Event> onShowing;

    public SidePopupView(Node content, Side side, boolean modal) {
        BorderPane frame = new BorderPane();
        switch (side) {
            case LEFT -> frame.setLeft(content);
            case TOP -> frame.setTop(content);
            case BOTTOM -> frame.setBottom(content);
            default -> frame.setRight(content);
        }
        getChildren().add(frame);
        if (modal) {
            setStyle("-fx-background-color: rgba(0, 0, 0, 0.3);");
            setOnMouseClicked(e -> {
                if (e.getTarget() == this || e.getTarget() == frame) {
                    hide();
                }
            });
        } else {
            setPickOnBounds(false);
            frame.setPickOnBounds(false);
        }
    }

    public void setOnShowing(EventHandler<Event> handler) {
        onShowing = handler;
    }

    @Override
    public void show() {
        if (onShowing != null) {
            onShowing.handle(new Event(this, this, Event.ANY));
        }
        super.show();
    }
}
