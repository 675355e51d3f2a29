/*
 * Starts the bind-phone flow and checks whether the signed-in user already has a phone bound. Both
 * send a request carrying the session user's state and report through an OpeResultListener.
 * startBindPhone asks for a page URL and, on code 200, stores the listener in the session and
 * opens BindPhoneFragment, which reports to that listener when it is destroyed; other codes report
 * straight away. queryBindStatus maps the check onto listener codes 0, 2, 3 or 6.
 */
package cn.m4399.operate.main.bindphone;

import android.app.Activity;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneHelper {

    private static final String USER_INFO_CHECK_API = "https://m.api.example/openapiv2/oauth-userInfoCheck.html";
    private static final String GET_URL_API = "https://m.api.example/openapiv2/oauth-geturl.html";
    private static final String TYPE_SAFE_BIND_PHONE = "SAFE_BIND_PHONE";

    public static void startBindPhone(final Activity activity, final OpeResultListener listener) {
        // A dead activity ends the call with no dialog and no listener call.
        if (!ActivityHelper.isAlive(activity)) {
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(activity, ResourceHelper.stringId("m4399_ope_loading"));
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getUser().state);
        //  获取绑定手机链接时type为SAFE_BIND_PHONE
        params.put("type", TYPE_SAFE_BIND_PHONE);
        RequestBuilder.create().url(GET_URL_API)
                .params(params)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        // Dismissed first so every response branch closes the loading dialog.
                        dialog.dismiss();
                        if (result.code() == 200) {
                            String url = result.data().json().optString("url");
                            // The page hands its result to the session's listener (BindPhoneFragment).
                            OperateSession.getInstance().setResultListener(listener);
                            // Opens the returned URL in BindPhoneFragment hosted by
                            // OperateActivity.
                            HtmlFullScreenFragment.builder()
                                    .fragment(BindPhoneFragment.class)
                                    .url(url)
                                    .setNavigation(2)
                                    .start(activity, OperateActivity.class);
                        } else if (result.code() == 201) {
                            // Code 201 means already bound. It reports 2, the same code
                            // queryBindStatus gives for a bound account, and opens no page.
                            listener.onResult(2,
                                    ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_bind_phone_has_bound")));
                        } else {
                            // Any other code reports 3 with the server message, then the raw code
                            // goes to handleCodeError.
                            listener.onResult(3, result.message());
                            AccountHelper.handleCodeError(activity, result.code(), result.message());
                        }
                    }
                });
    }

    public static void queryBindStatus(final OpeResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("state", OperateSession.getInstance().getUser().state);
        RequestBuilder.create().url(USER_INFO_CHECK_API)
                .params(params)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
            @Override
            public void onResult(CallbackResult<JsonResponse> result) {
                if (result.code() == 200) {
                    JsonResponse response = result.data();
                    // Only the string "1" counts as bound and reports 2; any other value reports
                    // 0.
                    boolean isBound = "1".equals(response.json().optString("bind_phone"));
                    listener.onResult(isBound
                                    ? 2
                                    : 0,
                            result.message());
                } else if (result.code() == 606) {
                    // 606 gets its own listener code 6; every other code that is not 200 reports
                    // 3.
                    listener.onResult(6,
                            result.message());
                } else {
                    listener.onResult(3,
                            result.message());
                }
                // Runs after every branch, including 200, and uses the session's activity because
                // this method takes none.
                AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(),
                        result.code(),
                        result.message());
            }
        });
    }
}
