/*
 * Handles the profile answer: the body passes only with code 200 and a non-null result, and parse
 * keeps whatever object it is given for getJson.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

/**
 * The logged-in user's profile as the server returns it.
 */
public class UserProfile implements ResponseHandler {
    private JSONObject json;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return new ResponseChecker().expect(200, "code").payloadKey("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
