// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.mvc;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class View extends BorderPane {

    public View() {
    }

    public View(Node center) {
        super(center);
    }
}
