// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect.converter;

import java.io.InputStream;

public abstract class InputStreamInputConverter<T> {

    private InputStream inputStream;

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    protected InputStream getInputStream() {
        return inputStream;
    }

    public abstract T read();
}
