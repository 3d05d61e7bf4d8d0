// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect.converter;

import java.io.InputStream;
import java.util.Iterator;

public abstract class InputStreamIterableInputConverter<E> implements Iterable<E> {

    private InputStream inputStream;

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    protected InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public abstract Iterator<E> iterator();
}
