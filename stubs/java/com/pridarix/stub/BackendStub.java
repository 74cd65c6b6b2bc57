/*
 * Stand-in for the restaurant app's REST backend and for the push service's send endpoint, which
 * cannot be had here. An HTTP server (com.sun.net.httpserver) on 127.0.0.1 answering:
 *   POST/DELETE /pridarix/api/<service>  the app's calls (shared/API.md), JSON body, or
 *                                        multipart/form-data for the uploads; served by StubStore
 *   GET /appimages<path>                 files uploaded here, else files under stubs/appimages
 *   POST /fcm/send                       the push send GCMInvoker makes: recorded in pushes,
 *                                        answered {"message_id": n}
 * The store is seeded from stubs/seed.json (directory from the system property
 * "pridarix.stub.dir", else ./stubs, else found above the class files).
 * Run alone: main(args) starts it on args[0] (default 8851) and prints the port.
 */
package com.pridarix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStub {

    public static final int DEFAULT_PORT = 8851;
    private static final String API_ROOT = "/pridarix/api/";
    private static final String IMAGES_ROOT = "/appimages";
    private static final String PUSH_SEND = "/fcm/send";

    /** A push received on /fcm/send. */
    public static class Push {
        /** The Authorization header, e.g. "key=...". */
        public final String authorization;
        /** The "to" of the body, e.g. "/topics/<topic>". */
        public final String to;
        /** The topic named in "to", or null. */
        public final String topic;
        /** data.message: the Message as a JSON string. */
        public final String message;
        /** The whole body. */
        public final JsonObject body;
        public final int messageId;

        Push(String authorization, JsonObject body, int messageId) {
            this.authorization = authorization;
            this.body = body;
            this.messageId = messageId;
            this.to = StubStore.str(body, "to");
            this.topic = to != null && to.startsWith("/topics/") ? to.substring("/topics/".length()) : null;
            JsonElement data = body.get("data");
            this.message = data != null && data.isJsonObject() ? StubStore.str(data.getAsJsonObject(), "message") : null;
        }
    }

    /** Every push received, in order. */
    public final List<Push> pushes = Collections.synchronizedList(new ArrayList<Push>());

    private final HttpServer server;
    private final ExecutorService executor;
    private final StubStore store;
    private final Path imageDir;

    private BackendStub(int port, Path stubDir) throws IOException {
        store = new StubStore(stubDir.resolve("seed.json"));
        imageDir = stubDir.resolve("appimages").toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a stand-in with a freshly seeded store; port 0 takes any free port. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, findStubDir());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public StubStore getStore() {
        return store;
    }

    /** The current OTP of the user with this email (also printed when it is made), or null. */
    public String getOtp(String email) {
        return store.getOtp(email);
    }

    public List<Push> getPushes() {
        synchronized (pushes) {
            return new ArrayList<>(pushes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendStub stub = start(port);
        System.out.println("BackendStub listening on 127.0.0.1:" + stub.getPort());
    }

    private static Path findStubDir() throws IOException {
        String property = System.getProperty("pridarix.stub.dir");
        if (property != null) {
            return Paths.get(property);
        }
        if (Files.exists(Paths.get("stubs", "seed.json"))) {
            return Paths.get("stubs");
        }
        try {
            Path dir = Paths.get(BackendStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                if (Files.exists(dir.resolve("stubs").resolve("seed.json"))) {
                    return dir.resolve("stubs");
                }
            }
        } catch (URISyntaxException | RuntimeException ignored) {
            // falls through to the error below
        }
        throw new IOException("stubs/seed.json not found; set -Dpridarix.stub.dir");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(API_ROOT)) {
                if (!method.equals("POST") && !method.equals("DELETE")) {
                    send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                } else {
                    api(exchange, path.substring(API_ROOT.length()));
                }
            } else if (path.startsWith(IMAGES_ROOT + "/") && method.equals("GET")) {
                image(exchange, path.substring(IMAGES_ROOT.length()));
            } else if (path.equals(PUSH_SEND) && method.equals("POST")) {
                push(exchange);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String service) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject request;
        Map<String, StubStore.FilePart> files = new HashMap<>();
        try {
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                Map<String, String> fields = new HashMap<>();
                parseMultipart(body, boundary(contentType), fields, files);
                String json = fields.get(formFieldOf(service));
                if (json == null) {
                    json = fields.get("request");
                }
                request = parseObject(json);
            } else {
                request = parseObject(new String(body, StandardCharsets.UTF_8));
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubStore.Reply reply = store.call(service, request, files);
        if (reply == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("unknown service " + service).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, reply.code, reply.contentType, reply.body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The form field that holds the entity's JSON in each upload. */
    private static String formFieldOf(String service) {
        switch (service) {
            case "addcategory": return "category";
            case "addmenuitem": return "menuitem";
            case "addpromotion": return "promotion";
            case "updatesite": return "site";
            default: return "request";
        }
    }

    private static JsonObject parseObject(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private void image(HttpExchange exchange, String path) throws IOException {
        byte[] data = store.getUpload(path);
        if (data == null) {
            Path file = imageDir.resolve(path.substring(1)).normalize();
            if (file.startsWith(imageDir) && Files.isRegularFile(file)) {
                data = Files.readAllBytes(file);
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, mimeType(path), data);
        }
    }

    private static String mimeType(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".pdf")) return "application/pdf";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    /**
     * The FCM legacy send endpoint checks the Authorization server key, answers 401 when it is
     * missing or wrong, and then delivers the message to the topic's devices. Here any
     * Authorization, even none, is accepted and nothing is delivered. The body is only recorded in
     * pushes, for a test to hand to the service itself.
     */
    private void push(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JsonSyntaxException | IllegalStateException e) {
            send(exchange, 400, "text/plain; charset=utf-8", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int messageId;
        synchronized (pushes) {
            // FCM issues its own message ids, while here they count up from 1 in arrival order, so
            // each id equals the push's 1-based position in pushes.
            messageId = pushes.size() + 1;
            pushes.add(new Push(exchange.getRequestHeaders().getFirst("Authorization"), body, messageId));
        }
        JsonObject reply = new JsonObject();
        // FCM answers a topic send with message_id, but a send to device tokens with multicast_id,
        // success, failure and results; this stub gives message_id whatever "to" holds.
        reply.addProperty("message_id", messageId);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- multipart/form-data

    private static String boundary(String contentType) {
        for (String parameter : contentType.split(";")) {
            String p = parameter.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String value = p.substring("boundary=".length());
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        throw new IllegalStateException("no boundary");
    }

    /** Splits the body at the boundary; parts with a filename go to files, the others to fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, StubStore.FilePart> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            throw new IllegalStateException("boundary not found");
        }
        while (true) {
            int cursor = start + delimiter.length;
            if (cursor + 1 < body.length && body[cursor] == '-' && body[cursor + 1] == '-') {
                return;
            }
            cursor = skipLineEnd(body, cursor);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cursor);
            if (headerEnd < 0) {
                throw new IllegalStateException("bad part");
            }
            String headers = new String(body, cursor, headerEnd - cursor, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) {
                throw new IllegalStateException("unterminated part");
            }
            byte[] data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String fileName = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    name = dispositionParameter(header, "name");
                    fileName = dispositionParameter(header, "filename");
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new StubStore.FilePart(fileName, data));
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String dispositionParameter(String header, String key) {
        for (String parameter : header.split(";")) {
            String p = parameter.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String value = p.substring(key.length() + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int cursor) {
        while (cursor < body.length && (body[cursor] == ' ' || body[cursor] == '\t')) {
            cursor++;
        }
        if (cursor < body.length && body[cursor] == '\r') {
            cursor++;
        }
        if (cursor < body.length && body[cursor] == '\n') {
            cursor++;
        }
        return cursor;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
