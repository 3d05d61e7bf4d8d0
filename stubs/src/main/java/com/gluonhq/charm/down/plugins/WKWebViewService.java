// Stand-in for Gluon's iOS WKWebViewService plugin (not served by any registry): only the members this project calls.
package com.gluonhq.charm.down.plugins;

import javafx.scene.Parent;

/** iOS only: a native web view; Services.get finds no implementation on desktop. */
public interface WKWebViewService {

    Parent openWebview(String url);

    String getContent();
}
