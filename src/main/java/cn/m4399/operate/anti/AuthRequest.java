/*
 * submit posts the session user's uid, state and token, together with the name and ID number, to
 * the real-name endpoint while a progress dialog shows. On success it closes the given dialog and
 * the previous one if there is one, then asks the anti-addiction manager for a heartbeat that
 * requires a token and does not retry. The result reaches the callback on both success and
 * failure.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

/** Submits a guest's real name; on success the dialogs close and the anti-addiction state is asked again. */
class AuthRequest {
    private static final String REAL_NAME_URL = "https://m.sdk-api.example/openapiv2/anti-realname.html";

    static void submit(Activity activity, String name, String idNumber, final Dialog dialog, final Dialog previous,
                       final Callback<Result> callback) {
        final ProgressDialog progress = ProgressDialog.show(activity, ResourceHelper.stringId("m4399_ope_loading"));
        // Needs a logged-in session user. It is read once and reused for the request and the
        // follow-up refresh.
        final UserInfo user = OperateSession.getInstance().getUser();
        RequestBuilder.create().url(REAL_NAME_URL)
                .param("uid", user.uid)
                .param("state", user.state)
                .param("access_token", user.accessToken)
                .param("name", name)
                .param("id_card", idNumber)
                .execute(Result.class, new Callback<Result>() {
                    @Override
                    public void onResult(CallbackResult<Result> result) {
                        progress.dismiss();
                        // On failure the dialogs stay open, so the player can correct the input.
                        if (result.isSuccess()) {
                            dialog.dismiss();
                            if (previous != null) {
                                previous.dismiss();
                            }
                            OperateSession.getInstance().antiManager().refresh(user, true, false, null);
                        }
                        // Called after the progress dialog closes, whatever the outcome.
                        callback.onResult(result);
                    }
                });
    }

    static class Result implements ResponseHandler {
        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // The code argument is not used; only the body's code field decides. A missing field
            // reads as 0, which counts as a failure.
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
        }
    }
}
