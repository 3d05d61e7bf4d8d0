package api.rest;

/**
 * Response of a server request handed to a {@link ResponseCallback}.
 *
 * @param <T> type of the returned data
 */
public final class ApiResponse<T> {

    /** result code */
    private final ErrorCode code;
    /** error message, null on success */
    private final String message;
    /** returned data, null on failure */
    private final T data;

    /**
     * Successful response.
     * @param data the returned data
     */
    public ApiResponse(T data) {
        this.code = ErrorCode.SUCCESS;
        this.message = null;
        this.data = data;
    }

    /**
     * Response without data (usually a failure).
     * @param code the result code
     * @param message the error message
     */
    public ApiResponse(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
        this.data = null;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
