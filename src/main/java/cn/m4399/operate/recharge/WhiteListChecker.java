/*
 * Decides whether the signed-in user may use virtual recharge. With the config switch off it
 * answers false at once, and a user id already in the static set answers true with no request.
 * Otherwise it asks the server, adds the user id to the set on a positive answer and keeps the
 * response. isWhiteListed reads only that last kept response, not the set.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

class WhiteListChecker {
    // ---- APIs
    private static final String VIRTUAL_RECHARGE_URL = "https://m.api.example/openapiv2/pay-virtualRecharge.html";
    /**
     * Static, so cached positive ids outlive any one checker. Only positive answers are added, so
     * a user who was answered negatively is asked again each time.
     */
    protected static final Set<String> WHITE_LIST_CHANNELS = new HashSet<>();
    private WhiteListResponse whiteListResult;

    void checkWhiteList(final Callback<Boolean> callback) {
        final OperateSession session = OperateSession.getInstance();
        final UserInfo user = session.getUser();
        boolean hasConfig = RechargeManager.getInstance().getPayConfig().virtualRechargeSwitch;
        Logger.debug("%s, %s, %s", WHITE_LIST_CHANNELS, hasConfig, user.uid);
        if (!hasConfig) {
            // The callback gets an OK code with false, so a switched-off config is not an error.
            callback.onResult(new CallbackResult<>(CallbackResult.CODE_OK, false));
        } else if (WHITE_LIST_CHANNELS.contains(user.uid)) {
            callback.onResult(new CallbackResult<>(CallbackResult.CODE_OK, true));
        } else {
            RequestBuilder.create().url(VIRTUAL_RECHARGE_URL)
                    .param("state", user.state)
                    .param("device", session.getDevice())
                    .execute(WhiteListResponse.class,
                            new Callback<WhiteListResponse>() {
                                @Override
                                public void onResult(CallbackResult<WhiteListResponse> result) {
                                    if (result.isSuccess()) {
                                        // Each successful response replaces the previous one that
                                        // isWhiteListed reads.
                                        whiteListResult = result.data();
                                        // ---- Cache the white list result.
                                        if (whiteListResult.isWhiteListed) {
                                            WHITE_LIST_CHANNELS.add(user.uid);
                                        }
                                        callback.onResult(new CallbackResult<>(
                                                result, whiteListResult.isWhiteListed));
                                    } else {
                                        // A failed request passes on the request's result with
                                        // false.
                                        callback.onResult(new CallbackResult<>(
                                                result, false));
                                    }
                                }
                            });
        }
    }

    boolean isWhiteListed() {
        return whiteListResult != null && whiteListResult.isWhiteListed;
    }

    private static class WhiteListResponse implements ResponseHandler {
        boolean isWhiteListed;

        @Override
        public boolean isSuccess(int httpCode, JSONObject response) {
            // Counts as success when ResponseChecker finds 200 under "code" and a "result" key.
            return new ResponseChecker()
                    .expect(200, "code")
                    .requireKeys(new String[]{"result"})
                    .check(response);
        }

        @Override
        public void parse(JSONObject response) {
            // Only is_white equal to 1 is true; 0, any other number or a missing key (default 0)
            // is false.
            isWhiteListed = response.optInt("is_white", 0) == 1;
        }
    }
}
