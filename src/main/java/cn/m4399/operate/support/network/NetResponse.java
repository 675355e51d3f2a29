package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * The answer of a synchronous request: code 0 when the server answered with success, else the
 * HTTP status, or {@link cn.m4399.operate.CallbackResult#CODE_NETWORK_ERROR} when none was reached.
 */
public class NetResponse {
    private final int code;
    private final HttpResponse response;

    NetResponse(int code, HttpResponse response) {
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        // With no response (network error) both the body and the JSON are null.
        return response == null ? null : response.body();
    }

    public JSONObject getJsonObject() {
        return response == null ? null : response.json();
    }

    @Override
    public String toString() {
        return "NetResponse{code=" + code + '}';
    }
}
