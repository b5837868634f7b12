/*
 * Wraps one HttpExchange for the stub server. The constructor reads the upper-cased method, the
 * path and the decoded query. form() reads the body on its first call and caches it, so the body
 * stream is read only once: a Content-Type starting with multipart/ goes to parseMultipart,
 * anything else is parsed as url-encoded. Every answer goes through send, which records the
 * status, runs onStatus once and then resets it, sets Content-Type, and gives -1 as the length for
 * an empty body. Handlers throw Fail to answer with an error, and obj() builds Gson objects from
 * alternating key and value arguments.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request: its method, path, query, headers and body, and the ways to answer it. */
final class Http {

    /** Nulls are written (the app's Kotlin models expect the keys), and "=" or "&" stay as they are. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Thrown by handlers; the dispatcher answers it as {"status":"error","message":...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A multipart part that carried a file name. */
    record Part(String name, String fileName, String contentType, byte[] data) {
    }

    /** Form fields (url-encoded or multipart) and any file parts. */
    static final class Form {
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The value of "data[name]", or of plain "name". */
        String data(String name) {
            String value = get("data[" + name + "]");
            return value != null ? value : get(name);
        }

        void add(String name, String value) {
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    final HttpExchange ex;
    final String method;
    final String path;
    final Form query;
    int status;
    /** Runs once, as the status is sent, so the request is on record before the client has the answer. */
    Runnable onStatus = () -> { };
    private Form form;

    Http(HttpExchange ex) {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        this.query = parseUrlEncoded(ex.getRequestURI().getRawQuery());
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
        return query.get(name);
    }

    /** "http://" plus the Host header the client used, so the URLs we hand out point back here. */
    String host(String fallback) {
        String host = header("Host");
        return host == null || host.isBlank() ? fallback : "http://" + host;
    }

    Form form() throws IOException {
        if (form == null) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                form = parseMultipart(body, type);
            } else {
                form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- answers ----

    void json(int status, Object body) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), 0);
    }

    void html(int status, String page, long lastModified) throws IOException {
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), lastModified);
    }

    static JsonObject error(String message) {
        return obj("status", "error", "message", message, "data", null);
    }

    /** {"k1": v1, "k2": v2, ...}; a value may be a JsonElement, String, Number, Boolean or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    /** Sends bytes, with Last-Modified when the time is known (> 0). */
    void send(int status, String contentType, byte[] data, long lastModified) throws IOException {
        if (lastModified > 0) {
            ex.getResponseHeaders().set("Last-Modified", httpDate(lastModified / 1000));
        }
        this.status = status;
        onStatus.run();
        onStatus = () -> { };
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static String httpDate(long epochSeconds) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneOffset.UTC));
    }

    // ---- body parsing ----

    static Form parseUrlEncoded(String text) {
        Form f = new Form();
        if (text == null || text.isEmpty()) {
            return f;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            f.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: parts without a file name become fields, the others files. */
    static Form parseMultipart(byte[] body, String contentType) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            throw new Fail(400, "multipart body without boundary");
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Form f = new Form();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                throw new Fail(400, "malformed multipart part");
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String disposition = "";
            String partType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1).trim();
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            Matcher name = NAME.matcher(disposition);
            Matcher fileName = FILE_NAME.matcher(disposition);
            String partName = name.find() ? name.group(1) : "";
            if (fileName.find()) {
                f.files.add(new Part(partName, fileName.group(1), partType, data));
            } else {
                f.add(partName, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return f;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
