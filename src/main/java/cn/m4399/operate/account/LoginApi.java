/*
 * Makes the network calls of the login flow: an oauth request carrying a stored user's state, an
 * oauth login request carrying the device and the remembered account names, and a reachability
 * check on the login web pages. validateUrls chains two validateUrl calls. It tries the backup URL
 * only after the main one fails, and hands the first reachable URL to the caller. A failed oauth
 * login or URL check is reported as an event before the caller's callback runs. requestOauth
 * passes its callback straight to the request builder.
 */
package cn.m4399.operate.account;

import android.os.Build;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.EventReport;
import cn.m4399.operate.BasicResponse;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

class LoginApi {
    private static final String OAUTH_URL = "https://m.sdk-api.example/openapiv2/oauth.html";

    /**
     *
     * 账号快速登录
     *
     */
    void requestOauth(UserInfo user, Callback<OauthModel> callback) {
        // Only the device id and the given user's state are sent. There is no event reporting
        // here, unlike requestOauthLogin.
        Map<String, String> params = new HashMap<>();
        OperateSession session = OperateSession.getInstance();
        params.put("device", session.getDevice());
        params.put("state", user.state);
        RequestBuilder.create()
                .url(OAUTH_URL)
                .params(params)
                .execute(OauthModel.class, callback);
    }

    /**
     * Result data is the URL that passed the check, main first. If both checks fail, the callback
     * gets code 23 with a failure flag.
     */
    void validateUrls(final String webMainUrl, final String webBackupUrl, final Callback<String> callback) {
        validateUrl("login.web.validate_main", webMainUrl, new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                if (result.isSuccess()) {
                    callback.onResult(
                            new CallbackResult<>(CallbackResult.SUCCESS,
                                    webMainUrl));
                } else {
                    // Reached only when the main URL failed. Its failure has already been reported
                    // under the main event name, so the backup is reported under its own name.
                    validateUrl("login.web.validate_backup", webBackupUrl, new Callback<Void>() {
                        @Override
                        public void onResult(
                                CallbackResult<Void>
                                        result) {
                            if (result.isSuccess()) {
                                callback.onResult(
                                        new CallbackResult<>(
                                                CallbackResult.SUCCESS,
                                                webBackupUrl));
                            } else {
                                // The message argument is a string resource id, not text.
                                callback.onResult(
                                        new CallbackResult<
                                                String>(
                                                23,
                                                false,
                                                ResourceHelper
                                                        .stringId("m4399_ope_account_url_error")));
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     *
     * oauth 登录
     * @param includeState 是否要带上登录状态。true - 带上
     */
    void requestOauthLogin(final boolean includeState, final Callback<OauthModel> callback) {
        // 使用 oauth 登录
        final Map<String, String> params = new HashMap<>();
        OperateSession session = OperateSession.getInstance();
        params.put("device", session.getDevice());
        // The account names remembered by AccountHistory go with every oauth login request.
        params.put("usernames", AccountHistory.getAccounts());
        // State comes from the session's current user and is added only on request. The
        // switch-account flow passes false, so no logged-in state is sent.
        if (includeState) params.put("state", session.getUser().state);
        params.put("top_bar", "1");

        RequestBuilder.create()
                .url(OAUTH_URL)
                .params(params)
                .execute(OauthModel.class, new Callback<OauthModel>() {
                    // oauth 接口的回调
                    @Override
                    public void onResult(CallbackResult<OauthModel> r) {
                        // Success and cancellation pass through unreported. Any other failure is
                        // first logged as an event that includes the full request parameters, then
                        // handed to the caller unchanged.
                        if (r.isSuccess() || r.isCanceled()) {
                            callback.onResult(r);
                        } else {
                            new EventReport().event("login.web.request_url")
                                    .code(r.getCode()).message(r.getMessage())
                                    .params(params)
                                    .report();
                            callback.onResult(r);
                        }
                    }
                });
    }

    void validateUrl(final String event, final String url, final Callback<Void> callback) {
        // Checks run only above API level 19. On 19 and lower no request is made and success is
        // reported at once, so validateUrls returns the main URL unchecked.
        if (Build.VERSION.SDK_INT > 19) {
            // The page URL itself is requested and its answer read as a BasicResponse. Only the
            // outcome is passed on, and the body is dropped.
            RequestBuilder.create()
                    .url(url)
                    .execute(BasicResponse.class, new Callback<BasicResponse>() {
                        @Override
                        public void onResult(CallbackResult<BasicResponse> r) {
                            if (r.isSuccess()) {
                                callback.onResult(CallbackResult.SUCCESS);
                            } else {
                                // The event carries the failing URL together with the response
                                // code and message, under the event name the caller chose.
                                new EventReport().event(event)
                                        .url(url)
                                        .code(r.getCode()).message(r.getMessage())
                                        .report();
                                callback.onResult(CallbackResult.FAILURE);
                            }
                        }
                    });
        } else {
            callback.onResult(CallbackResult.SUCCESS);
        }
    }
}
