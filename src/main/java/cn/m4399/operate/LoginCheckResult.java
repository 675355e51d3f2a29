package cn.m4399.operate;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * What the session's login check found (OperateSession.LoginChecker): passed when the platform
 * answers code 200, else refused with its message.
 */
public class LoginCheckResult extends BasicResponse {
    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Needs HTTP 200. A body without "code" falls back to the HTTP code, which is then 200.
        return code == HttpURLConnection.HTTP_OK && json.optInt("code", code) == 200;
    }
}
