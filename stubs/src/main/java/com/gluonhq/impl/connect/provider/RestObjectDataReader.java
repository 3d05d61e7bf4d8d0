// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.impl.connect.provider;

import com.gluonhq.connect.converter.InputStreamInputConverter;
import com.gluonhq.connect.provider.RestDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the source's request and returns the converter's one read value, closing the stream
 * afterwards.
 */
public final class RestObjectDataReader<T> {

    private final RestDataSource source;
    private final InputStreamInputConverter<T> converter;

    public RestObjectDataReader(RestDataSource source, InputStreamInputConverter<T> converter) {
        this.source = source;
        this.converter = converter;
    }

    public RestDataSource getRestDataSource() {
        return source;
    }

    public T readObject() throws IOException {
        try (InputStream in = source.getInputStream()) {
            converter.setInputStream(in);
            return converter.read();
        }
    }
}
