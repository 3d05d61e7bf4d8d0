/*
 * Exercises ApiClient end to end against a CloudServer bound to a free local port over a temporary
 * directory, covering multipart uploads, object and list downloads, and how HTTP outcomes map to
 * ErrorCode values. Each request goes through call(), which turns the client's response callback
 * into a future and waits on it, so each test reads as straight-line code. The text() and lines()
 * converters decide whether a body comes back as one string or as a list of lines.
 */
package api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cloudserver.CloudServer;
import com.gluonhq.connect.GluonObservableList;
import com.gluonhq.connect.converter.InputStreamInputConverter;
import com.gluonhq.connect.converter.InputStreamIterableInputConverter;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.util.Pair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

class ApiClientTest {
	/**
	 * Header pair sent with every authorized request; the second test passes null instead and
	 * expects ErrorCode.NOTLOGIN.
	 */
	private static final Pair<String, String> TOKEN = new Pair<>("Authorization", "Bearer t");
	private static HttpServer server;
	private static Path dir;

	/**
	 * Lets a test pass a lambda that starts one request with the given callback; call() lets its
	 * IOException propagate.
	 */
	interface Request<T> {
		void send(ResponseCallback<T> callback) throws IOException;
	}

	@BeforeAll
	static void start() throws Exception {
		// Starts the JavaFX toolkit before any client call is made.
		FxToolkit.registerPrimaryStage();
		dir = Files.createTempDirectory("cloud");
		// Port 0 lets the server pick a free port, which is read back from its bound address
		// below.
		server = CloudServer.start(0, dir);
		// API_HOST is a static field, so every ApiClient in this JVM now targets this server.
		ApiClient.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static <T> ApiResponse<T> call(Request<T> request) throws Exception {
		final CompletableFuture<ApiResponse<T>> answer = new CompletableFuture<>();
		// The callback completes the future with whatever ApiResponse arrives, success or error.
		request.send(answer::complete);
		// Fails the test with a TimeoutException if no response arrives within 10 seconds.
		return answer.get(10, TimeUnit.SECONDS);
	}

	private static InputStreamInputConverter<String> text() {
		return new InputStreamInputConverter<>() {
			@Override
			public String read() {
				try {
					// Reads the whole body as UTF-8, so the multibyte characters in the fixtures
					// round-trip intact.
					return new String(getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	private static InputStreamIterableInputConverter<String> lines() {
		return new InputStreamIterableInputConverter<>() {
			@Override
			public Iterator<String> iterator() {
				// Yields one element per line with the terminators dropped, so "一\n二\n三" becomes
				// three items.
				return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8)).lines().iterator();
			}
		};
	}

	@Test
	void multipartUploadIsReadBackByObjectAndListRequests() throws Exception {
		final ApiClient<String> client = new ApiClient<>();
		final ApiResponse<String> up = call(cb -> client.requestMultipartObject("/file/upload", List.of(new Pair<>("kind", "text")),
				List.of(new Pair<>("notes.txt", "一\n二\n三".getBytes(StandardCharsets.UTF_8))), text(), TOKEN, cb));
		assertEquals(ErrorCode.SUCCESS, up.getCode());
		assertEquals("notes.txt", up.getData());
		// The server stores the upload under its part's file name in the temporary directory.
		assertEquals("一\n二\n三", Files.readString(dir.resolve("notes.txt")));

		final ApiResponse<String> object = call(cb -> client.requestObject(ApiClient.GET_METHOD, null, "/file/download", "name=notes.txt", text(), TOKEN, cb));
		assertEquals("一\n二\n三", object.getData());
		final ApiResponse<GluonObservableList<String>> list = call(
				cb -> client.requestList(ApiClient.GET_METHOD, null, "/file/download", "name=notes.txt", lines(), TOKEN, cb));
		assertEquals(ErrorCode.SUCCESS, list.getCode());
		// Same resource as the object request, split into lines by the lines() converter.
		assertEquals(List.of("一", "二", "三"), list.getData());

		final ApiResponse<GluonObservableList<String>> upList = call(cb -> client.requestMultipartList("/file/upload", List.of(new Pair<>("kind", "text")),
				List.of(new Pair<>("list.txt", "四".getBytes(StandardCharsets.UTF_8))), lines(), TOKEN, cb));
		assertEquals(ErrorCode.SUCCESS, upList.getCode());
		// The upload reply is a single line naming the stored file, read here as a one-element
		// list.
		assertEquals(List.of("list.txt"), upList.getData());
	}

	@Test
	void unauthorizedIsNotLoginAndOtherErrorsFail() throws Exception {
		final ApiClient<String> client = new ApiClient<>();
		// With a null header both request kinds report NOTLOGIN rather than FAIL.
		final ApiResponse<String> object = call(cb -> client.requestObject(ApiClient.GET_METHOD, null, "/file/download", "name=notes.txt", text(), null, cb));
		assertEquals(ErrorCode.NOTLOGIN, object.getCode());
		final ApiResponse<GluonObservableList<String>> list = call(cb -> client.requestList(ApiClient.GET_METHOD, null, "/file/download", "name=notes.txt", lines(), null, cb));
		assertEquals(ErrorCode.NOTLOGIN, list.getCode());
		final ApiResponse<String> missing = call(cb -> client.requestObject(ApiClient.GET_METHOD, null, "/file/download", "name=none.txt", text(), TOKEN, cb));
		// A file the server doesn't have gives FAIL, with the HTTP status 404 carried in the
		// message.
		assertEquals(ErrorCode.FAIL, missing.getCode());
		assertTrue(missing.getMessage().contains("404"), missing.getMessage());
	}
}
