/*
 * Shows a loading dialog and posts the action type with the session's state and device. When the
 * answer comes, it closes the dialog and reports to the caller's callback a result with the
 * server's code and message. That result carries the "url" string only when the code is 200.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Asks the server for the page address of an account action (e.g. CHANGE_PASSWORD); the result's
 * data is that address.
 */
class ActionUrlRequest {
    private static final String GET_URL_API = "https://m.api.example/openapiv2/oauth-geturl.html";

    static void request(Activity activity, String action, final Callback<String> callback) {
        final Dialog dialog = ProgressDialog.show(activity, ResourceHelper.stringId("m4399_ope_loading"));
        RequestBuilder.create().url(GET_URL_API)
                .param("device", OperateSession.getInstance().getDevice())
                .param("state", OperateSession.getInstance().getUser().state)
                .param("type", action)
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        // The dialog is dismissed on success and failure alike, before the caller
                        // is told.
                        dialog.dismiss();
                        // Success here means code 200, not result.isSuccess(). Any other code
                        // gives ok false and null data.
                        boolean ok = result.getCode() == 200;
                        callback.onResult(new CallbackResult<>(result.getCode(), ok, result.getMessage(),
                                ok ? result.getData().getJson().optString("url") : null));
                    }
                });
    }
}
