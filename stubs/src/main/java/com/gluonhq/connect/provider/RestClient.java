// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect.provider;

import com.gluonhq.connect.converter.InputStreamInputConverter;
import com.gluonhq.connect.converter.InputStreamIterableInputConverter;
import com.gluonhq.impl.connect.provider.RestListDataReader;
import com.gluonhq.impl.connect.provider.RestObjectDataReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RestClient {

    record Part(String name, String value, byte[] bytes) { }

    String method = "GET";
    String host = "";
    String path = "";
    String contentType;
    String dataString;
    final Map<String, String> headers = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();

    private RestClient() {
    }

    public static RestClient create() {
        return new RestClient();
    }

    public RestClient method(String method) {
        this.method = method;
        return this;
    }

    public RestClient host(String host) {
        this.host = host;
        return this;
    }

    public RestClient path(String path) {
        this.path = path;
        return this;
    }

    public RestClient contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public RestClient dataString(String dataString) {
        this.dataString = dataString;
        return this;
    }

    public RestClient header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RestClient multipartField(String name, String value) {
        parts.add(new Part(name, value, null));
        return this;
    }

    public RestClient multipartField(String name, byte[] value) {
        parts.add(new Part(name, null, value));
        return this;
    }

    public <T> RestObjectDataReader<T> createObjectDataReader(InputStreamInputConverter<T> converter) {
        return new RestObjectDataReader<>(new RestDataSource(this), converter);
    }

    public <E> RestListDataReader<E> createListDataReader(InputStreamIterableInputConverter<E> converter) {
        return new RestListDataReader<>(new RestDataSource(this), converter);
    }
}
