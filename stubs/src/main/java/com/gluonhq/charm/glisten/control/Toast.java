// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.control;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public final class Toast {

    private final String message;

    public Toast(String message) {
        this.message = message;
    }

    public void show() {
        // Unlike Gluon's Toast, this stub also prints the message to standard output, which is the
        // only output when JavaFX is not running.
        System.out.println(message);
        if (Platform.isFxApplicationThread()) {
            popup();
        } else {
            try {
                Platform.runLater(this::popup);
            } catch (IllegalStateException noToolkit) {
                // no JavaFX running: the console line is all we can show
            }
        }
    }

    private void popup() {
        Window owner = Dialog.ownerWindow();
        if (owner == null) {
            return;
        }
        Label label = new Label(message);
        label.setStyle("-fx-background-color: rgba(0, 0, 0, 0.75); -fx-text-fill: white;"
                + " -fx-padding: 10; -fx-background-radius: 6;");
        Popup popup = new Popup();
        popup.getContent().add(label);
        popup.show(owner);
        popup.setX(owner.getX() + (owner.getWidth() - popup.getWidth()) / 2);
        popup.setY(owner.getY() + owner.getHeight() * 0.8 - popup.getHeight() / 2);
        PauseTransition pause = new PauseTransition(Duration.seconds(2));
        pause.setOnFinished(e -> popup.hide());
        pause.play();
    }
}
