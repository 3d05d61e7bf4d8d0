// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.charm.glisten.mvc.View;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public abstract class MobileApplication extends Application {

    public static final String HOME_VIEW = "home";

    private static MobileApplication instance;

    private final Map<String, Supplier<View>> viewFactories = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, Supplier<Layer>> layerFactories = new HashMap<>();
    private final Map<String, Layer> layers = new HashMap<>();
    private final StackPane root = new StackPane();
    private View currentView;

    public MobileApplication() {
        instance = this;
    }

    public static MobileApplication getInstance() {
        return instance;
    }

    public void addViewFactory(String name, Supplier<View> factory) {
        viewFactories.put(name, factory);
    }

    public void addLayerFactory(String name, Supplier<Layer> factory) {
        layerFactories.put(name, factory);
    }

    public Optional<View> switchView(String name) {
        Supplier<View> factory = viewFactories.get(name);
        if (factory == null) {
            return Optional.empty();
        }
        View view = views.computeIfAbsent(name, n -> factory.get());
        if (view != currentView) {
            root.getChildren().remove(currentView);
            root.getChildren().add(0, view);
            currentView = view;
        }
        return Optional.of(view);
    }

    public void showLayer(String name) {
        Supplier<Layer> factory = layerFactories.get(name);
        if (factory == null) {
            return;
        }
        Layer layer = layers.computeIfAbsent(name, n -> factory.get());
        if (!root.getChildren().contains(layer)) {
            root.getChildren().add(layer);
        }
        layer.toFront();
        layer.show();
    }

    public void hideLayer(String name) {
        Layer layer = layers.get(name);
        if (layer != null) {
            layer.hide();
        }
    }

    /**
     * The stub only places the home view in a fixed 1280 by 800 scene with a title of its own;
     * Glisten's MobileApplication also wraps views with its app bar and glass pane.
     */
    @Override
    public void start(Stage stage) {
        switchView(HOME_VIEW);
        stage.setScene(new Scene(root, 1280, 800));
        stage.setTitle("动画编辑");
        stage.show();
    }
}
