// Stand-in for the app server (not part of this repository): only the file endpoints the client calls.
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class CloudServer {

    private CloudServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("CloudServer on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", ex -> {
            try {
                handle(ex, dir);
            } catch (RuntimeException e) {
                text(ex, 500, String.valueOf(e.getMessage()));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path dir) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.replaceFirst("^Bearer\\s*", "").isBlank()) {
            text(ex, 401, "not logged in");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/api/file/upload") && method.equals("POST")) {
            upload(ex, dir);
        } else if (path.equals("/api/file/download") && method.equals("GET")) {
            String name = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("name=")) {
                    name = baseName(URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8));
                }
            }
            Path file = name == null || name.isEmpty() ? null : dir.resolve(name);
            if (file == null || !Files.isRegularFile(file)) {
                text(ex, 404, "not found");
            } else {
                reply(ex, 200, Files.readAllBytes(file), "application/octet-stream");
            }
        } else {
            text(ex, 404, "not found");
        }
    }

    private static void upload(HttpExchange ex, Path dir) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            text(ex, 400, "no multipart boundary");
            return;
        }
        byte[] delim = ("--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = ex.getRequestBody().readAllBytes();
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int next = indexOf(body, delim, start + delim.length);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attribute(head, "filename");
            if (name != null && !(name = baseName(name)).isEmpty()) {
                Path file = dir.resolve(name);
                Files.write(file, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                text(ex, 200, lengthOrName(file));
                return;
            }
            start = next;
        }
        text(ex, 400, "no file part");
    }

    private static String lengthOrName(Path file) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file.toFile())) {
            long frames = in.getFrameLength();
            float rate = in.getFormat().getFrameRate();
            if (frames >= 0 && rate > 0) {
                return BigDecimal.valueOf(frames / (double) rate).toPlainString();
            }
        } catch (Exception e) {
            // not audio
        }
        return file.getFileName().toString();
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return base.equals("..") || base.equals(".") ? "" : base;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
