// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect.provider;

import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.impl.connect.provider.RestListDataReader;
import com.gluonhq.impl.connect.provider.RestObjectDataReader;

import java.util.List;

import javafx.application.Platform;

public final class DataProvider {

    private DataProvider() {
    }

    /**
     * Reads on a new daemon thread and sets only the value, initialized or exception; Gluon
     * Connect observables also report a ConnectState, which this stub lacks.
     */
    public static <T> GluonObservableObject<T> retrieveObject(RestObjectDataReader<T> reader) {
        GluonObservableObject<T> object = new GluonObservableObject<>();
        background(() -> {
            try {
                T value = reader.readObject();
                Platform.runLater(() -> {
                    object.set(value);
                    object.initializedProperty().set(true);
                });
            } catch (Exception e) {
                Platform.runLater(() -> object.exceptionProperty().set(e));
            }
        });
        return object;
    }

    public static <E> GluonObservableList<E> retrieveList(RestListDataReader<E> reader) {
        GluonObservableList<E> list = new GluonObservableList<>();
        background(() -> {
            try {
                List<E> items = reader.readList();
                Platform.runLater(() -> {
                    list.addAll(items);
                    list.initializedProperty().set(true);
                });
            } catch (Exception e) {
                Platform.runLater(() -> list.exceptionProperty().set(e));
            }
        });
        return list;
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "DataProvider");
        thread.setDaemon(true);
        thread.start();
    }
}
