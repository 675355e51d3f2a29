package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A typed result of a request: decides from the HTTP status and the JSON body whether the request
 * succeeded, then reads its fields from the body (or from the payload its ResponseChecker named).
 * Implementations need a no-argument constructor.
 */
public interface ResponseHandler {
    boolean isSuccess(int code, JSONObject json);

    /**
     * Called only after isSuccess returned true, with the named payload if there is one, else the
     * whole body.
     */
    void parse(JSONObject json);
}
