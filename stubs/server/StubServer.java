// Stand-in for the servers the app talks to (none can be had here), one small HTTP server:
//  - the speed-test server: POST /api/network/network_speed answers {"data": its own download
//    address}, GET /api/network/download streams bytes, POST /api/network/upload_file reads the
//    whole upload, both at the same pace;
//  - the device server behind ApiService: stores each device and answers from what it stored;
//  - the event report server: POST /api/event stores and prints each event.
// It also answers proxy-style requests, so a run points the app's fixed hosts at it with the JVM's
// http.proxyHost/http.proxyPort. Start: StubServer.start(0) in a run, or main [port].
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    /** Size of the speed-test download, sent at about 6.4 MB/s (64 KiB every 10 ms). */
    public static final int DOWNLOAD_BYTES = 8 * 1024 * 1024;
    /** The pace of the download and of reading the upload: one chunk every 10 ms. */
    private static final int CHUNK_BYTES = 64 * 1024;

    /** Devices by udi: qid, told_qid (the qid last sent to it), channel, and what it reported. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Bodies posted to {app}/action/*, as "app/action" -> body. */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public volatile long uploadedBytes;
    public volatile int appState = 1;
    /** The key the device server checks the UDI request's sign with. */
    public volatile String signKey = "YOUR_SIGN_KEY";

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, so requests to any host reach it. */
    public StubServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        http.stop(0);
    }

    /** Gives the device [udi] a new qid, as the server's operators would. */
    public void setQid(String udi, String qid) {
        devices.get(udi).addProperty("qid", qid);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on 127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/api/network/download")) {
                download(exchange);
                return;
            }
            if (path.endsWith("/api/network/upload_file")) {
                upload(exchange);
                return;
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            JsonObject answer;
            if (path.endsWith("/api/network/network_speed")) {
                answer = json("data",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/network/download");
            } else if (path.endsWith("/api/event")) {
                JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                events.add(event);
                System.out.println("event: " + event);
                answer = json("code", 0);
            } else if (path.contains("/action/")) {
                String app = path.substring(1, path.indexOf("/action/"));
                actions.add(app + "/" + path.substring(path.lastIndexOf('/') + 1) + " " + body);
                answer = json("code", 0, "msg", "ok");
            } else if (path.endsWith("/backhaul/info/v2")) {
                answer = backhaul(body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            } else {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                answer = request.has("sign") ? register(request) : saveDevice(request);
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** regist_device_v3 and the alternate encoded path: a signed request with its udi. */
    private JsonObject register(JsonObject request) throws NoSuchAlgorithmException {
        String udi = text(request, "udi");
        if (udi.isEmpty() || text(request, "sign").isEmpty()) {
            return json("error_code", 1001, "error_message", "udi and sign are required");
        }
        String signed = text(request, "oaid") + text(request, "ware_id") + text(request, "imei")
                + text(request, "time") + udi + signKey;
        if (!md5(signed).equals(text(request, "sign"))) {
            return json("error_code", 1003, "error_message", "sign mismatch");
        }
        JsonObject device = devices.computeIfAbsent(udi,
                k -> json("qid", "q" + (devices.size() + 1), "channel", "c" + (devices.size() + 1)));
        device.add("registration", request);
        JsonObject data = json("udi", udi, "channel", text(device, "qid"),
                "request_qid", text(device, "told_qid"), "c", text(device, "channel"));
        device.addProperty("told_qid", text(device, "qid"));
        return json("error_code", 0, "error_message", "", "data", data);
    }

    /** save_device_v3 and the other encoded path: the device report of a registered udi. */
    private JsonObject saveDevice(JsonObject report) {
        JsonObject device = devices.get(text(report, "udi"));
        if (device == null) {
            return json("error_code", 1002, "error_message", "unknown udi");
        }
        device.add("report", report);
        JsonObject data = json("udi", text(report, "udi"), "qid", text(device, "qid"),
                "request_qid", text(device, "told_qid"));
        device.addProperty("told_qid", text(device, "qid"));
        return json("error_code", 0, "data", data);
    }

    /** The app state; a debug request names its udi, and then its qid is sent along. */
    private JsonObject backhaul(JsonObject request) {
        JsonObject data = json("state", appState, "detect", String.valueOf(devices.size()));
        JsonObject device = devices.get(text(request, "udi"));
        if (device != null) {
            data.addProperty("channel", text(device, "qid"));
            data.addProperty("request_qid", text(device, "told_qid"));
            device.addProperty("told_qid", text(device, "qid"));
        }
        return json("data", data);
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] chunk = new byte[CHUNK_BYTES];
        new Random().nextBytes(chunk);
        exchange.sendResponseHeaders(200, DOWNLOAD_BYTES);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < DOWNLOAD_BYTES; sent += chunk.length) {
                out.write(chunk);
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException closedByClient) {
            // The app stops reading when its test ends.
        }
    }

    /** Reads the upload as the download is sent, so the app's upload figure follows the transfer. */
    private void upload(HttpExchange exchange) throws IOException, InterruptedException {
        byte[] chunk = new byte[CHUNK_BYTES];
        long received = 0;
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.readNBytes(chunk, 0, chunk.length)) > 0; received += read) {
                Thread.sleep(10);
            }
        }
        uploadedBytes = received;
        send(exchange, 200, json("code", 0, "received", received).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object of the given name, value pairs. */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonObject) {
                object.add((String) pairs[i], (JsonObject) value);
            } else if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else {
                object.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return object;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
