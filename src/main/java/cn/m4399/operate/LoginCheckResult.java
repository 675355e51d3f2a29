package cn.m4399.operate;

import org.json.JSONObject;

/**
 * What the session's login check found (OperateSession.LoginChecker): passed when the platform
 * answers code 200, else refused with its message.
 */
public class LoginCheckResult extends BasicResponse {
    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200 && json.optInt("code", code) == 200;
    }
}
