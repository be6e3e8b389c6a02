// Stand-in for the vendor's VPN backend (a remote service, not available here); written from the
// client's calls. A plain HTTP server on 127.0.0.1 (free port) serving the data in backend.json.
package com.anchorfree.hydrasdk.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints: POST /user/login, POST /user/logout, GET /user/countries, /user/credentials,
 * /user/remainingTraffic, /user/config (all /user/* except login need a known access_token, else
 * 401 {"result":"NOT_AUTHORIZED"}; a login of a type other than anonymous needs a token, else the
 * same 401), GET /files/cnl, /files/bpl, and the store page
 * /store/apps/details (also as a proxy request for play.google.com).
 */
public class BackendServer {
    public static final String DATA_FILE = "stubs/com/anchorfree/hydrasdk/backend/backend.json";
    public final Gson gson = new Gson();
    public final JsonObject data;
    public final HttpServer server;
    public final ExecutorService executor;
    /** Issued access tokens and the device each was issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Requests seen per path. */
    public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    public final AtomicInteger failing = new AtomicInteger();
    public volatile long trafficUsed;
    public volatile String storeVersion;

    public BackendServer(JsonObject data) throws IOException {
        this.data = data;
        trafficUsed = data.get("traffic_used").getAsLong();
        storeVersion = data.get("store_version").getAsString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server with the data of backend.json (from the class path, else from the source
     * tree).
     */
    public static BackendServer start() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("backend.json");
        if (in == null) {
            in = new FileInputStream(DATA_FILE);
        }
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        BackendServer backend = new BackendServer(data);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String carrierId() {
        return data.get("carrier").getAsString();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void setTrafficUsed(long used) {
        trafficUsed = used;
    }

    public void setStoreVersion(String version) {
        storeVersion = version;
    }

    /** The next n requests get the connection closed with no answer. */
    public void failRequests(int n) {
        failing.set(n);
    }

    /** Forgets every issued token, so the next authorized call gets 401. */
    public void revokeTokens() {
        tokens.clear();
    }

    public int requestCount(String path) {
        AtomicInteger count = requests.get(path);
        return count == null ? 0 : count.get();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        if (failing.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            exchange.close();
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/store/apps/details")) {
            send(exchange, 200, "text/html", "<html><body><div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version"
                    + "<span class=\"htlgb\">" + storeVersion + "</span></div></div></body></html>");
        } else if (path.equals("/files/cnl")) {
            send(exchange, 200, "application/json", gson.toJson(data.get("cnl")));
        } else if (path.equals("/files/bpl")) {
            StringBuilder list = new StringBuilder();
            for (JsonElement domain : data.getAsJsonArray("bpl")) {
                list.append(domain.getAsString()).append('\n');
            }
            send(exchange, 200, "text/plain", list.toString());
        } else if (path.equals("/user/login")) {
            login(exchange, params);
        } else if (!path.startsWith("/user/")) {
            sendResult(exchange, 404, "NOT_FOUND");
        } else if (!tokens.containsKey(params.getOrDefault("access_token", ""))) {
            sendResult(exchange, 401, "NOT_AUTHORIZED");
        } else if (path.equals("/user/logout")) {
            tokens.remove(params.get("access_token"));
            sendResult(exchange, 200, "OK");
        } else if (path.equals("/user/countries")) {
            JsonArray countries = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("countries")) {
                JsonObject country = new JsonObject();
                country.addProperty("country", e.getAsJsonObject().get("country").getAsString());
                country.addProperty("servers", e.getAsJsonObject().getAsJsonArray("servers").size());
                countries.add(country);
            }
            JsonObject answer = result("OK");
            answer.add("countries", countries);
            send(exchange, 200, "application/json", gson.toJson(answer));
        } else if (path.equals("/user/credentials")) {
            credentials(exchange, params.getOrDefault("country", ""));
        } else if (path.equals("/user/remainingTraffic")) {
            long limit = data.get("traffic_limit").getAsLong();
            JsonObject answer = result("OK");
            answer.addProperty("traffic_used", trafficUsed);
            answer.addProperty("traffic_limit", limit);
            answer.addProperty("is_unlimited", limit <= 0);
            send(exchange, 200, "application/json", gson.toJson(answer));
        } else if (path.equals("/user/config")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("cnl", url() + "/files/cnl");
            answer.addProperty("bpl", url() + "/files/bpl");
            answer.add("telemetry", data.get("telemetry"));
            send(exchange, 200, "application/json", gson.toJson(answer));
        } else {
            sendResult(exchange, 404, "NOT_FOUND");
        }
    }

    public void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!carrierId().equals(params.get("carrier_id"))) {
            sendResult(exchange, 400, "CARRIER_NOT_FOUND");
            return;
        }
        if (params.getOrDefault("type", "").isEmpty()) {
            sendResult(exchange, 400, "INVALID");
            return;
        }
        if (!"anonymous".equals(params.get("type")) && params.getOrDefault("token", "").isEmpty()) {
            sendResult(exchange, 401, "NOT_AUTHORIZED");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, params.getOrDefault("device_id", ""));
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("id", params.getOrDefault("device_id", ""));
        subscriber.addProperty("carrier", carrierId());
        JsonObject answer = result("OK");
        answer.addProperty("access_token", token);
        answer.add("subscriber", subscriber);
        send(exchange, 200, "application/json", gson.toJson(answer));
    }

    // An empty country means the first one of the list
    public void credentials(HttpExchange exchange, String country) throws IOException {
        long limit = data.get("traffic_limit").getAsLong();
        if (limit > 0 && trafficUsed >= limit) {
            sendResult(exchange, 403, "TRAFFIC_EXCEED");
            return;
        }
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject entry = e.getAsJsonObject();
            String code = entry.get("country").getAsString();
            if (country.isEmpty() || code.equalsIgnoreCase(country)) {
                JsonArray servers = new JsonArray();
                for (JsonElement address : entry.getAsJsonArray("servers")) {
                    JsonObject server = new JsonObject();
                    server.addProperty("address", address.getAsString());
                    server.addProperty("country", code);
                    servers.add(server);
                }
                JsonObject answer = result("OK");
                answer.addProperty("country", code);
                answer.addProperty("protocol", data.get("protocol").getAsString());
                answer.addProperty("username", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                answer.addProperty("password", UUID.randomUUID().toString().replace("-", ""));
                answer.add("servers", servers);
                send(exchange, 200, "application/json", gson.toJson(answer));
                return;
            }
        }
        sendResult(exchange, 400, "INVALID_COUNTRY");
    }

    public JsonObject result(String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        return answer;
    }

    public void sendResult(HttpExchange exchange, int code, String result) throws IOException {
        send(exchange, code, "application/json", gson.toJson(result(result)));
    }

    public void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
