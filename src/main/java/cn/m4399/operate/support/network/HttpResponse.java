package cn.m4399.operate.support.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The raw answer to a request: HTTP status, body and headers (names case-insensitive).
 */
public class HttpResponse {
    final int code;
    private final byte[] body;
    private final Map<String, String> headers;

    HttpResponse(int code, byte[] body, Map<String, String> headers) {
        this.code = code;
        // The array is kept as given, so getBody hands out the same bytes.
        this.body = body;
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public String body() {
        // Always decoded as UTF-8, whatever charset the headers name.
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The body as a JSON object, or null when it is not one.
     */
    public JSONObject json() {
        try {
            return new JSONObject(body());
        } catch (JSONException e) {
            // A body that is empty or not a JSON object gives null rather than an exception.
            return null;
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    boolean isOk() {
        // Any 2xx counts as ok; redirects and errors do not.
        return code >= 200 && code < 300;
    }
}
