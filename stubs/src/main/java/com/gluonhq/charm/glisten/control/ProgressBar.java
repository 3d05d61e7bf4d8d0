// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.control;

public final class ProgressBar extends javafx.scene.control.ProgressBar {

    public ProgressBar() {
    }
}
