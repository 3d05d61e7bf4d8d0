/*
 * Sends HTTP requests to a configurable API host with Gluon Connect's RestClient and reports each
 * outcome asynchronously through a ResponseCallback. Every public request method builds a
 * RestClient from its method, host, path and optional content type, body string or single header,
 * then passes it to fetchObject or fetchList. Those start retrieval through DataProvider and
 * attach listeners. Success produces an ApiResponse holding the object or list; an exception
 * produces one with NOTLOGIN for HTTP 401 and FAIL otherwise. The public static strings are
 * mutable settings that later requests read.
 */
package api.rest;

import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.converter.InputStreamInputConverter;
import com.gluonhq.connect.converter.InputStreamIterableInputConverter;
import com.gluonhq.connect.provider.DataProvider;
import com.gluonhq.connect.provider.RestClient;
import com.gluonhq.impl.connect.converter.JsonUtil;
import com.gluonhq.impl.connect.provider.RestListDataReader;
import com.gluonhq.impl.connect.provider.RestObjectDataReader;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.util.Pair;

public final class ApiClient<T> {

    /**
     * The host comes from the api.host system property when the class loads, falling back to the
     * given default; since the field is public and non-final, reassigning it changes the host used
     * by requests built afterwards.
     */
    public static String API_HOST = System.getProperty("api.host", "https://www.app-server.example/api");
    public static String POST_METHOD = "POST";
    public static String GET_METHOD = "GET";
    public static String JSON_CONTENT_TYPE = "application/json";
    private static String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    public static String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";


    //////////////////////////////////////
    ///// Object/List Request Methods
    ////////////////////////////////////
    public final void requestObject(String method, String contentType, String path, String param, final InputStreamInputConverter<T> converter,
                                    Pair<String, String> header, final ResponseCallback<T> callback) {
        // Content type, body and header are applied only when non-null, so a null param sends no
        // body, and at most one header pair can be attached.
        RestClient client = RestClient.create().method(method).host(API_HOST).path(path);
        if (contentType != null)
            client = client.contentType(contentType);
        if (param != null)
            client = client.dataString(param);
        if (header != null)
            client = client.header(header.getKey(), header.getValue());
        fetchObject(client, converter, callback);
    }
    /**
     * Builds the same request as requestObject, but uses an iterable converter, and the callback
     * receives the whole observable list rather than one object.
     */
    public final void requestList(String method, String contentType, String path, String param, final InputStreamIterableInputConverter<T> converter,
                                    Pair<String, String> header, final ResponseCallback<GluonObservableList<T>> callback) {
        RestClient client = RestClient.create().method(method).host(API_HOST).path(path);
        if (contentType != null)
            client = client.contentType(contentType);
        if (param != null)
            client = client.dataString(param);
        if (header != null)
            client = client.header(header.getKey(), header.getValue());

        fetchList(client, converter, callback);
    }

    ///////////////////////////////////////////
    ///// Multipart Object/List Request Methods
    /////////////////////////////////////////
    public final void requestMultipartObject(String path, List<Pair<String, String>> stringParam , List<Pair<String, byte[]>> byteParam , final InputStreamInputConverter<T> converter,
                                             Pair<String, String> header, final ResponseCallback<T> callback) throws IOException {
        // Multipart requests are always POST with multipart/form-data; both field lists are
        // iterated directly, so they must be non-null, while an empty list simply adds no fields;
        // string fields are added before byte fields.
        RestClient restClient = RestClient.create().method(POST_METHOD).host(API_HOST).path(path).contentType(MULTIPART_CONTENT_TYPE);

        for (Pair<String, String> pair : stringParam)
            restClient = restClient.multipartField(pair.getKey(), pair.getValue());
        for(Pair<String, byte[]> pair : byteParam)
            restClient = restClient.multipartField(pair.getKey(), pair.getValue());

        if (header != null)
            restClient = restClient.header(header.getKey(), header.getValue());
        fetchObject(restClient, converter, callback);
    }
    public final void requestMultipartList(String path, List<Pair<String, String>> stringParam , List<Pair<String, byte[]>> byteParam , final InputStreamIterableInputConverter<T> converter,
                                           Pair<String, String> header , final ResponseCallback<GluonObservableList<T>> callback) throws IOException {
        RestClient restClient = RestClient.create().method(POST_METHOD).host(API_HOST).path(path).contentType(MULTIPART_CONTENT_TYPE);

        for (Pair<String, String> pair : stringParam)
            restClient = restClient.multipartField(pair.getKey(), pair.getValue());
        for(Pair<String, byte[]> pair : byteParam)
            restClient = restClient.multipartField(pair.getKey(), pair.getValue());

        if (header != null)
            restClient = restClient.header(header.getKey(), header.getValue());
        fetchList(restClient, converter, callback);
    }

    private static void fetchObject(RestClient restClient, InputStreamInputConverter converter , ResponseCallback callback){
        // This sets the level on the logger named after JsonUtil, which is shared by every user of
        // that logger name and not only by this request.
        Logger logger = Logger.getLogger(JsonUtil.class.getName());
        logger.setLevel(Level.FINE);

        RestObjectDataReader reader = restClient.createObjectDataReader(converter);
        GluonObservableObject observable = DataProvider.retrieveObject(reader);
        observable.initializedProperty().addListener((obs, ov, nv) -> {
            // Only a change of initialized to true triggers the callback, so a change back to
            // false produces no response.
            if ((Boolean) nv) {
                callback.onFinished(new ApiResponse<>(observable.get()));
            }
        });
        observable.exceptionProperty().addListener((obs, ov, nv) -> {
            // The HTTP status is read from the reader's data source after the exception: 401 maps
            // to NOTLOGIN, and any other code, such as 500, maps to FAIL; both carry the
            // throwable's message.
            int errCode = reader.getRestDataSource().getResponseCode();
            if (errCode == 401) // not login
                callback.onFinished(new ApiResponse<>(ErrorCode.NOTLOGIN, ((Throwable) nv).getMessage()));
            else
                callback.onFinished(new ApiResponse<>(ErrorCode.FAIL, ((Throwable) nv).getMessage()));
        });
    }
    private static void fetchList(RestClient restClient, InputStreamIterableInputConverter converter , ResponseCallback callback){
        Logger logger = Logger.getLogger(JsonUtil.class.getName());
        logger.setLevel(Level.FINE);

        RestListDataReader reader = restClient.createListDataReader(converter);
        GluonObservableList observable = DataProvider.retrieveList(reader);
        observable.initializedProperty().addListener((obs, ov, nv) -> {
            if ((Boolean) nv) {
                // The callback gets the observable list itself, which is the same object the
                // provider fills, rather than a copy.
                callback.onFinished(new ApiResponse<>(observable));
            }
        });
        observable.exceptionProperty().addListener((obs, ov, nv) -> {
            int errCode = reader.getRestDataSource().getResponseCode();
            if (errCode == 401) // not login
                callback.onFinished(new ApiResponse<>(ErrorCode.NOTLOGIN, ((Throwable) nv).getMessage()));
            else
                callback.onFinished(new ApiResponse<>(ErrorCode.FAIL, ((Throwable) nv).getMessage()));
        });
    }

    public static String keycloakImageUrl(){
        return API_HOST + "/keycloak/image?path=";
    }
    public static String keycloakHelpVideoUrl(){
        return API_HOST + "/keycloak/helpvideo?path=";
    }
}
