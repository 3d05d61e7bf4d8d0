// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class GluonObservableObject<T> extends SimpleObjectProperty<T> {

    private final BooleanProperty initialized = new SimpleBooleanProperty(this, "initialized");
    private final ObjectProperty<Throwable> exception = new SimpleObjectProperty<>(this, "exception");

    public BooleanProperty initializedProperty() {
        return initialized;
    }

    public ObjectProperty<Throwable> exceptionProperty() {
        return exception;
    }
}
