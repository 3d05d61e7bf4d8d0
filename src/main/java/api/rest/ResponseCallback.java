package api.rest;

/**
 * Called when a server request has finished.
 *
 * @param <T> type of the returned data
 */
@FunctionalInterface
public interface ResponseCallback<T> {

    void onFinished(ApiResponse<T> response);
}
