package com.zk.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's servers (the publishing, account, pay, notice and analytics hosts), used by
 * the tests and by the start command. A plain HTTP server on loopback; the system property
 * "zk.server" points the SDK's HttpUtil at it, and routes are matched on the path alone.
 * Each answer is computed from what the request carries; {@link #settings} lets a test choose the
 * server's side of a branch (a review switch, a failure, an update type).
 */
public class StandInServer {

    /** One endpoint: computes its answer from the request; an IOException drops the connection. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** An answer with its own HTTP status. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A request as the server saw it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;

        Call(String method, String path, Map<String, String> query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A body value as text, "" when absent or null. */
        public String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A body value as a number, 0 when absent or not a number. */
        public long num(String key) {
            try {
                return Long.parseLong(str(key).replaceAll("\\.0+$", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** A nested object of the body, empty when absent. */
        public JsonObject obj(String key) {
            JsonElement e = body.get(key);
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
            if (e != null && e.isJsonPrimitive()) {
                try {
                    return JsonParser.parseString(e.getAsString()).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not an object
                }
            }
            return new JsonObject();
        }
    }

    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private HttpServer http;

    /** Starts on a free loopback port with every endpoint group and points "zk.server" at it. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        Endpoints.registerAll(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.setProperty("zk.server", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("zk.server");
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Every request received on that path, oldest first. */
    public List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    /** The latest request on that path, or null. */
    public Call last(String path) {
        List<Call> list = calls(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public boolean is(String setting) {
        return Boolean.TRUE.equals(settings.get(setting));
    }

    /** {"ret":1,"msg":"success","data":data} — the envelope of the ares hosts. */
    public static Map<String, Object> ret(Object data) {
        return envelope("ret", 1, "success", data);
    }

    /** {"state":1,"msg":"success","data":data} — the envelope of the pay and user hosts. */
    public static Map<String, Object> state(Object data) {
        return envelope("state", 1, "success", data);
    }

    public static Map<String, Object> retFail(String msg) {
        return envelope("ret", 0, msg, null);
    }

    public static Map<String, Object> stateFail(String msg) {
        return envelope("state", 0, msg, null);
    }

    private static Map<String, Object> envelope(String key, int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, code);
        map.put("msg", msg);
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        try {
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (!raw.isEmpty()) {
                JsonElement parsed = JsonParser.parseString(raw);
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
            calls.add(call);
            Route route = routes.get(path);
            if (route == null) {
                status = 404;
                text = gson.toJson(envelope("ret", 0, "no such endpoint: " + path, null));
            } else {
                Object answer = route.answer(call);
                if (answer instanceof Reply) {
                    status = ((Reply) answer).status;
                    answer = ((Reply) answer).body;
                }
                text = answer instanceof String ? (String) answer : gson.toJson(answer);
            }
        } catch (IOException e) {
            // A route's IOException closes the connection without an answer: a network failure.
            throw e;
        } catch (Exception e) {
            status = 500;
            text = gson.toJson(envelope("ret", 0, String.valueOf(e), null));
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
