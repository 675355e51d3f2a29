package cn.m4399.operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * Stands in for the operations platform's HTTP API: a JDK HttpServer on a free 127.0.0.1 port that
 * routes by path and computes its answers from the request and the records it keeps in memory
 * (users, tokens, orders ...). Each area registers its endpoints in a file of its own, listed once
 * in {@link #AREAS}. Point the SDK at it with {@code System.setProperty("operate.server", url())}.
 */
public class PlatformServer {
    /** One line per area: its endpoints, each an {@link Endpoints} in its own file. */
    private static final Endpoints[] AREAS = {
            new AntiEndpoints(),
            new InitEndpoints(),
            new AccountEndpoints(),
            new RechargeEndpoints(),
            new ExtensionEndpoints(),
            new GatewayEndpoints(),
    };

    public interface Endpoints {
        void register(PlatformServer server);
    }

    public interface Route {
        Answer answer(Request request) throws Exception;
    }

    /** A request as the routes see it: path, query, headers and the form and query params. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String path, String query, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = params;
            this.headers = headers;
        }

        public String param(String key) {
            return params.get(key);
        }
    }

    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(JSONObject json) {
            return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The platform's usual body: {"code":..,"message":..,"result":..} (result left out when null). */
        public static Answer json(int code, String message, Object result) {
            try {
                JSONObject json = new JSONObject().put("code", code).put("message", message);
                if (result != null) {
                    json.put("result", result);
                }
                return json(json);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> records = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server with every area's endpoints. */
    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        for (Endpoints area : AREAS) {
            area.register(s);
        }
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, e.g. {@code http://127.0.0.1:40123}. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public PlatformServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    /** The records of one kind ("users", "orders" ...), by id; routes and tests read and set them. */
    public Map<String, Map<String, String>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request made to path, or null. */
    public Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new LinkedHashMap<>();
            decode(query, params);
            decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, params, headers);
            requests.add(request);
            Route route = routes.get(request.path);
            answer = route == null ? Answer.json(404, "no such api: " + request.path, null) : route.answer(request);
        } catch (Exception e) {
            answer = Answer.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> e : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(e.getKey(), e.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void decode(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
