/*
 * Builds and sends one HTTP POST. Setters fill the url, form params, headers or a raw body, and
 * then one terminal runs the request. fetch makes the request on the current thread. enqueue runs
 * it on the app executor and posts the result to the main thread. The typed terminal turns the
 * answer into a ResponseHandler through parse and result, and the synchronous terminal wraps it in
 * a NetResponse. resolve rewrites every URL, including the one used by the upgrade download, when
 * the operate.server property is set.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ReflectUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;

/**
 * A form POST of its params to its url. Asynchronous terminals run on a worker thread and call
 * back on the main thread; the system property {@code operate.server} (e.g.
 * {@code http://127.0.0.1:8080}) sends every request to that scheme, host and port instead, with
 * the same path and query.
 */
public class RequestBuilder {
    public static final String SERVER_PROPERTY = "operate.server";
    /**
     * Connect timeout of 10 seconds and read timeout of 15 seconds, both in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    /**
     * Insertion order is kept, so params are encoded in the order they were added; a repeated key
     * overwrites the earlier value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;
    /**
     * Default content type for form params; body() replaces it along with the payload.
     */
    private String contentType = "application/x-www-form-urlencoded; charset=UTF-8";

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * Sends body, of the given content type, in place of the params.
     */
    public RequestBuilder body(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public RequestBuilder header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * The url with the {@code operate.server} setting applied.
     */
    public static String resolve(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // The path and query of url (getFile) are kept, and the scheme, host and port come from
        // the property. A property with no port gives getPort of -1, and the rebuilt URL then uses
        // the scheme's default port.
        URL origin = new URL(url);
        URL target = new URL(server);
        return new URL(target.getProtocol(), target.getHost(), target.getPort(), origin.getFile()).toString();
    }

    private String encodeParams() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as empty; for example a = "1 2" and b = null encode as
            // "a=1+2&b=".
            String value = e.getValue() == null ? "" : e.getValue();
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Makes the request on the calling thread.
     */
    private HttpResponse fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                // A raw body, when set, replaces the params entirely.
                out.write(body != null ? body : encodeParams().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Statuses of 400 or more are read from the error stream, which may be null when there
            // is no body; the null check below then leaves the body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // The case-insensitive map lets callers look up headers in any case. Only the first
            // value of each header is kept, and the null key that HttpURLConnection uses for the
            // status line is skipped.
            Map<String, String> heads = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    heads.put(e.getKey(), e.getValue().get(0));
                }
            }
            return new HttpResponse(code, body.toByteArray(), heads);
        } finally {
            // Disconnects even when writing or reading throws, so the connection is released on
            // every path.
            conn.disconnect();
        }
    }

    private interface Reader<T> {
        CallbackResult<T> read(HttpResponse response);
    }

    /**
     * Runs the request on a worker thread and hands what reader makes of the answer to the
     * callback on the main thread; an unreachable server gives the network-error result.
     */
    private <T> void enqueue(final Reader<T> reader, final Callback<T> callback) {
        // Only an IOException becomes the network-error result; the reader's result is taken as it
        // is.
        AppContext.getExecutor().execute(() -> {
            CallbackResult<T> result;
            try {
                result = reader.read(fetch());
            } catch (IOException e) {
                Logger.debug("request %s failed: %s", url, e);
                result = new CallbackResult<>(CallbackResult.CODE_NETWORK_ERROR, false,
                        ResourceHelper.stringId("m4399_network_error_no_connection"));
            }
            // With a null callback, as in send, nothing is posted to the main thread.
            if (callback != null) {
                final CallbackResult<T> r = result;
                MAIN.post(() -> callback.onResult(r));
            }
        });
    }

    /**
     * The server's code (the body's "code", else the HTTP status) and message with the data.
     */
    private static <T> CallbackResult<T> result(HttpResponse response, boolean success, T data) {
        JSONObject json = response.json();
        if (json == null) {
            // A body that is not JSON gives the HTTP status as the code and an empty message.
            return new CallbackResult<>(response.code, success, "", data);
        }
        // The body's "code" wins over the HTTP status, and "message" over "msg". For example, HTTP
        // 200 with {"code":100,"msg":"ok"} gives code 100 and message "ok".
        return new CallbackResult<>(json.optInt("code", response.code), success,
                json.optString("message", json.optString("msg")), data);
    }

    private static <T extends ResponseHandler> CallbackResult<T> parse(HttpResponse response, Class<T> type) {
        T handler = ReflectUtils.newInstance(type);
        JSONObject json = response.json();
        // A non-JSON body is treated as an empty object, so isSuccess still runs.
        if (json == null) {
            json = new JSONObject();
        }
        // takePayload is called before and after isSuccess; a non-null value from the second call
        // is parsed instead of the whole body.
        ResponseChecker.takePayload();
        boolean success = handler.isSuccess(response.code, json);
        JSONObject payload = ResponseChecker.takePayload();
        if (success) {
            handler.parse(payload != null ? payload : json);
        }
        // The handler is returned as data only on success; otherwise the data is null.
        return result(response, success, success ? handler : null);
    }

    // ---- typed terminals
    public <T extends ResponseHandler> void execute(final Class<T> type, Callback<T> callback) {
        enqueue(response -> parse(response, type), callback);
    }

    // ---- raw terminals
    public void execute(Callback<HttpResponse> callback) {
        // Success here means an HTTP status from 200 to 299; the raw response is always the data.
        enqueue(response -> result(response, response.isOk(), response), callback);
    }

    /**
     * Fire and forget.
     */
    public void send() {
        execute((Callback<HttpResponse>) null);
    }

    // ---- synchronous terminals, for callers already off the main thread
    public NetResponse execute() {
        try {
            HttpResponse response = fetch();
            // A 2xx status becomes code 0; any other status is returned as it is.
            return new NetResponse(response.isOk() ? 0 : response.code, response);
        } catch (IOException e) {
            Logger.debug("request %s failed: %s", url, e);
            // With no response, the NetResponse's body and JSON getters return null.
            return new NetResponse(CallbackResult.CODE_NETWORK_ERROR, null);
        }
    }

    /**
     * The request as text (url and params), for error reports.
     */
    public String getRequest() {
        // params prints in map form, such as {a=1, b=2}.
        return url + " " + params;
    }
}
