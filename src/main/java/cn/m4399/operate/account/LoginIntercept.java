/*
 * Shows a login prompt popup when the session config enables it. showPopupIfEnabled requests the
 * popup text from the label-index endpoint and opens InterceptDialog with the result, whether or
 * not the request succeeded; a failed request falls back to local string resources. The dialog's
 * button checks the network and then starts the agreement-then-login flow through
 * AccountHelper.requestWithGate. While shown, the dialog observes LoginManager, closes itself on a
 * matching UserInfo update and unregisters on every dismiss.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginIntercept {
    private static final String LABEL_INDEX_URL = "https://api.sdk.example/openapiv2/label-index.html";

    public static void showPopupIfEnabled(final Activity activity) {
        if (!OperateSession.getInstance().getConfig().popLogoStyle.enabled) {
            return;
        }

        fetchPopupConfig(new Callback<InterceptConfig>() {
            @Override
            public void onResult(CallbackResult<InterceptConfig> result) {
                // The dialog opens even when the request fails; InterceptDialog picks local texts
                // in that case.
                new InterceptDialog(activity, result).show();
            }
        });
    }

    private static void fetchPopupConfig(Callback<InterceptConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The request is identified by device id, account state and the fixed key sdk_login_popup.
        params.put("device", OperateSession.getInstance().getDeviceId());
        params.put("state", OperateSession.getInstance().getAccount().state);
        params.put("key", "sdk_login_popup");

        RequestBuilder.create().url(LABEL_INDEX_URL).params(params)
                .execute(InterceptConfig.class, callback);
    }

    private static void showCenterAfterLogin(final Activity activity) {
        // The login result is ignored here; closing the popup after login is left to the observer
        // in InterceptDialog.
        AccountHelper.requestWithGate(activity, AccountHelper.TYPE_10, new Callback<UserInfo>() {
            @Override
            public void onResult(CallbackResult<UserInfo> result) {
            }
        });
    }

    /**
     * Parsed popup config; the fields stay null until parse runs on an accepted response.
     */
    private static class InterceptConfig implements ResponseHandler {
        String content;
        String title;
        String buttonName;
        String buttonFunc;

        @Override
        public boolean isSuccess(int status, JSONObject response) {
            // The response is accepted only when its code field is 200 and it has activity result field.
            return new ResponseChecker().expect(200, "code").payloadKey("result").check(response);
        }

        @Override
        public void parse(JSONObject response) {
            content = response.optString("content");
            title = response.optString("title");
            // Only the first button is used. With no button, the name stays null and the dialog
            // uses the local button label.
            JSONArray btns = response.optJSONArray("buttons");
            if (null != btns) {
                JSONObject btn = btns.optJSONObject(0);
                if (null != btn) {
                    buttonName = btn.optString("name");
                    buttonFunc = btn.optString("func");
                }
            }
        }
    }

    private static class InterceptDialog extends ConfirmDialog implements Observer {

        private InterceptDialog(final Activity activity, CallbackResult<InterceptConfig> result) {
            // On success the server title and content are used as they are, even if empty; only
            // the button label also falls back when the server sent none.
            super(activity, new AbsDialog.Options()
                    .title(result.isSuccess() ? result.getData().title : ResourceHelper
                            .getString(ResourceHelper.getId("m4399_ope_account_intercept_dialog_title")))
                    .positive(result.isSuccess() && result.getData().buttonName != null ? result.getData().buttonName :
                                    ResourceHelper.getString(ResourceHelper
                                            .getId("m4399_ope_account_intercept_dialog_action")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without a network connection only a toast is shown and no
                                    // login starts.
                                    if (ActivityHelper.isNetworkAvailable()) {
                                        showCenterAfterLogin(activity);
                                    } else {
                                        ToastHelper.show(ResourceHelper.getId("m4399_network_error_no_connection"));
                                    }
                                }
                            }
                    ), result.isSuccess() ? result.getData().content :
                    ResourceHelper.getString(ResourceHelper
                            .getId("m4399_ope_account_intercept_dialog_content")));
            // Registered at construction, so the dialog receives LoginManager notifications until
            // dismiss removes it.
            LoginManager.getInstance().addObserver(this);
        }

        @Override
        public void update(Observable observable, Object data) {
            // Only UserInfo payloads count: an expired user always closes the popup, and any user
            // closes it when the config sets dismissOnLogin.
            if (data instanceof UserInfo && (((UserInfo) data).isExpired()
                    || OperateSession.getInstance().getConfig().popLogoStyle.dismissOnLogin)) {
                dismiss();
            }
        }

        @Override
        public void dismiss() {
            // Unregistering comes first so the observer is removed even if the superclass dismiss
            // fails; any Throwable from that call is swallowed.
            LoginManager.getInstance().deleteObserver(this);
            try {
                super.dismiss();
            } catch (Throwable ignore) {
            }
        }
    }

}
