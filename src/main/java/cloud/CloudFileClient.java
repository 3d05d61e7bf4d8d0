package cloud;

import api.rest.ApiClient;
import api.rest.ApiResponse;
import api.rest.ErrorCode;
import api.rest.ResponseCallback;
import com.gluonhq.connect.converter.InputStreamInputConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javafx.util.Pair;

/**
 * Uploads files to and downloads files from the cloud file server ({@link ApiClient#API_HOST}).
 * The bearer token is read from the system property {@code api.token}.
 */
public final class CloudFileClient {

    private static final String UPLOAD_PATH = "/file/upload";
    /**
     * The name is URL-encoded when it is appended.
     */
    private static final String DOWNLOAD_PATH = "/file/download?name=";
    private static final String AUTHORIZATION = "Authorization";

    private static final CloudFileClient INSTANCE = new CloudFileClient();

    private CloudFileClient() {
    }

    public static CloudFileClient getInstance() {
        return INSTANCE;
    }

    /**
     * Upload a file; the server answers the audio length in seconds, otherwise the file name.
     * @param name the file name (also the multipart field name)
     * @param data the file content
     * @param callback receives the server answer
     */
    public void upload(String name, byte[] data, ResponseCallback<String> callback) {
        InputStreamInputConverter<String> converter = new InputStreamInputConverter<String>() {
            @Override
            public String read() {
                // The answer body is read as UTF-8 text.
                return new String(readBody(getInputStream()), StandardCharsets.UTF_8);
            }
        };
        try {
            new ApiClient<String>().requestMultipartObject(UPLOAD_PATH, Collections.emptyList(),
                    List.of(new Pair<>(name, data)), converter, new Pair<>(AUTHORIZATION, bearer()), callback);
        } catch (IOException e) {
            callback.onFinished(new ApiResponse<>(ErrorCode.FAIL, e.getMessage()));
        }
    }

    /**
     * Download a file.
     * @param name the file name
     * @param callback receives the file content
     */
    public void download(String name, ResponseCallback<byte[]> callback) {
        InputStreamInputConverter<byte[]> converter = new InputStreamInputConverter<byte[]>() {
            @Override
            public byte[] read() {
                return readBody(getInputStream());
            }
        };
        String token = bearer();
        // With no token, download sends no Authorization header. Upload always sends one, empty
        // when there is no token.
        Pair<String, String> header = token.isEmpty() ? null : new Pair<>(AUTHORIZATION, token);
        new ApiClient<byte[]>().requestObject(ApiClient.GET_METHOD, null,
                DOWNLOAD_PATH + URLEncoder.encode(name, StandardCharsets.UTF_8), null, converter, header, callback);
    }

    /** "Bearer TOKEN", or "" when no token is configured */
    private static String bearer() {
        // The property is read on every call, so a changed token applies to the next request.
        String token = System.getProperty("api.token", "").trim();
        return token.isEmpty() ? "" : "Bearer " + token;
    }

    private static byte[] readBody(InputStream in) {
        if (in == null) {
            // No body gives an empty array, so upload then yields "".
            return new byte[0];
        }
        // The stream is closed after reading, even on failure.
        try (InputStream is = in) {
            return is.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
