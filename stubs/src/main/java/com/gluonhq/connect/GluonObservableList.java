// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ModifiableObservableListBase;

public final class GluonObservableList<E> extends ModifiableObservableListBase<E> {

    private final List<E> items = new ArrayList<>();
    private final BooleanProperty initialized = new SimpleBooleanProperty(this, "initialized");
    private final ObjectProperty<Throwable> exception = new SimpleObjectProperty<>(this, "exception");

    public BooleanProperty initializedProperty() {
        return initialized;
    }

    public ObjectProperty<Throwable> exceptionProperty() {
        return exception;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected void doAdd(int index, E element) {
        items.add(index, element);
    }

    @Override
    protected E doSet(int index, E element) {
        return items.set(index, element);
    }

    @Override
    protected E doRemove(int index) {
        return items.remove(index);
    }
}
