// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.control;

import java.util.Optional;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class Dialog<T> {

    private final boolean fullscreen;
    private final BorderPane pane = new BorderPane();
    private final HBox buttons = new HBox(8);
    private EventHandler<Event> onShown;
    private Stage stage;
    private T result;

    public Dialog() {
        this(false);
    }

    public Dialog(boolean fullscreen) {
        this.fullscreen = fullscreen;
        buttons.setAlignment(Pos.CENTER_RIGHT);
        buttons.setPadding(new Insets(8, 0, 0, 0));
        pane.setPadding(new Insets(10));
        pane.setBottom(buttons);
    }

    public void setTitle(Node title) {
        pane.setTop(title);
    }

    public void setContent(Node content) {
        pane.setCenter(content);
    }

    public ObservableList<Node> getButtons() {
        return buttons.getChildren();
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setOnShown(EventHandler<Event> handler) {
        onShown = handler;
    }

    /**
     * This stub opens the dialog in its own application-modal Stage, owned by the focused or first
     * showing stage, and a full-screen dialog copies that owner's bounds. Glisten's Dialog instead
     * shows as a layer inside the application's own window.
     */
    public Optional<T> showAndWait() {
        if (stage == null) {
            stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            Window owner = ownerWindow();
            if (owner != null) {
                stage.initOwner(owner);
            }
            if (fullscreen) {
                if (owner != null) {
                    stage.setX(owner.getX());
                    stage.setY(owner.getY());
                    stage.setWidth(owner.getWidth());
                    stage.setHeight(owner.getHeight());
                } else {
                    stage.setMaximized(true);
                }
            }
            stage.setScene(new Scene(pane));
            stage.setOnShown(e -> {
                if (onShown != null) {
                    onShown.handle(e);
                }
            });
        }
        stage.showAndWait();
        return Optional.ofNullable(result);
    }

    public void hide() {
        if (stage != null) {
            stage.hide();
        }
    }

    /** The focused window, else the first showing stage, else null. */
    static Window ownerWindow() {
        Window fallback = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && w.isShowing()) {
                if (w.isFocused()) {
                    return w;
                }
                if (fallback == null) {
                    fallback = w;
                }
            }
        }
        return fallback;
    }
}
