// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.visual;

import javafx.scene.control.Button;

public enum MaterialDesignIcon {
    DONE;

    public Button button() {
        return new Button("✓");
    }
}
