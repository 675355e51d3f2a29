package cn.m4399.operate;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

/**
 * A response that only has to arrive: success is HTTP 200, whatever the body.
 */
public class BasicResponse implements ResponseHandler {
    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Only the HTTP code counts; the JSON may be null or an error body.
        return code == HttpURLConnection.HTTP_OK;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
