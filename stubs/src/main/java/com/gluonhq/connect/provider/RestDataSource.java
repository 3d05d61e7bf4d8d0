// Stand-in for Gluon Connect (not served by any registry): only the members this project calls.
package com.gluonhq.connect.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Sends one HTTP request built from the RestClient's host, path, method, headers and payload, and
 * records the status for getResponseCode (-1 until a response arrives). A multipart content type
 * gets a random boundary and a body built from the parts. GET, DELETE or HEAD append the data
 * string to the query instead.
 */
public final class RestDataSource {

    private final RestClient client;
    private volatile int responseCode = -1;

    RestDataSource(RestClient client) {
        this.client = client;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** Sends the request; answers the response body, or throws for HTTP status >= 400. */
    public InputStream getInputStream() throws IOException {
        String url = client.host + client.path;
        String type = client.contentType;
        byte[] body = null;
        boolean noBody = client.method.equals("GET") || client.method.equals("DELETE") || client.method.equals("HEAD");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "----connect" + UUID.randomUUID().toString().replace("-", "");
            type = "multipart/form-data; boundary=" + boundary;
            body = multipart(boundary);
        } else if (client.dataString != null && noBody) {
            url += (url.contains("?") ? "&" : "?") + client.dataString;
        } else if (client.dataString != null) {
            body = client.dataString.getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(client.method);
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
        }
        for (Map.Entry<String, String> h : client.headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        responseCode = c.getResponseCode();
        if (responseCode >= 400) {
            InputStream err = c.getErrorStream();
            String text = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8).trim();
            c.disconnect();
            throw new IOException("HTTP " + responseCode + (text.isEmpty() ? "" : ": " + text));
        }
        return c.getInputStream();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RestClient.Part p : client.parts) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name() + "\"";
            head += p.bytes() == null ? "\r\n\r\n"
                    : "; filename=\"" + p.name() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(p.bytes() == null ? p.value().getBytes(StandardCharsets.UTF_8) : p.bytes());
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
