// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.impl.connect.provider;

import com.gluonhq.connect.converter.InputStreamIterableInputConverter;
import com.gluonhq.connect.provider.RestDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the source's request and gathers everything the converter iterates into a list, closing
 * the response stream afterwards.
 */
public final class RestListDataReader<E> {

    private final RestDataSource source;
    private final InputStreamIterableInputConverter<E> converter;

    public RestListDataReader(RestDataSource source, InputStreamIterableInputConverter<E> converter) {
        this.source = source;
        this.converter = converter;
    }

    public RestDataSource getRestDataSource() {
        return source;
    }

    public List<E> readList() throws IOException {
        try (InputStream in = source.getInputStream()) {
            converter.setInputStream(in);
            List<E> items = new ArrayList<>();
            for (E item : converter) {
                items.add(item);
            }
            return items;
        }
    }
}
