// Stand-in for Gluon Glisten (not served by any registry): only the members this project calls.
package com.gluonhq.charm.glisten.control;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

public final class Alert extends Dialog<ButtonType> {

    public Alert(AlertType type, String contentText) {
        setTitle(new Label(switch (type) {
            case CONFIRMATION -> "确认";
            case ERROR -> "错误";
            case WARNING -> "警告";
            case INFORMATION -> "信息";
            default -> "";
        }));
        setContent(new Label(contentText));
        Button ok = new Button("确定");
        ok.setOnAction(e -> {
            setResult(ButtonType.OK);
            hide();
        });
        getButtons().add(ok);
        if (type == AlertType.CONFIRMATION) {
            Button cancel = new Button("取消");
            cancel.setOnAction(e -> {
                setResult(ButtonType.CANCEL);
                hide();
            });
            getButtons().add(cancel);
        }
    }
}
