package api.rest;

/**
 * Result code of a server request.
 */
public enum ErrorCode {
    /** the request succeeded */
    SUCCESS,
    /** the request failed */
    FAIL,
    /** the user is not logged in (HTTP 401) */
    NOTLOGIN
}
