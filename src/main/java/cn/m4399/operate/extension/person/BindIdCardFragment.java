/*
 * Hosts an identity-verification web page in a fragment. The static open method first stores the
 * callback, orientation, title flag and theme in static fields. It then checks authorization with
 * OauthStateRequest and launches the fragment only if that check passes. The page reports back
 * through send, which is exposed to JavaScript as "AppBridge"; recognised messages set
 * bindSucceeded. If bindSucceeded is set when the fragment is destroyed, refreshAccount fetches a
 * new token, logs in with it and calls the stored callback. Because these fields are static, only
 * the settings and callback from the latest open call are in effect.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OauthToken;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.LoginResults;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.BaseCornerFragment;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardFragment extends BaseCornerFragment {
    /**
     * Held statically so that the fragment instance started by launch can reach the caller's
     * callback. It is set to null after one call, so a later refresh does not call it again.
     */
    private static Callback<Void> callback;
    /**
     * orientation is -1 until open sets it. noTitle is 1 when open received a null title and 0
     * otherwise. themeResId is the theme handed to launch and also compared in onViewCreated.
     */
    private static int orientation = -1, noTitle, themeResId;
    /**
     * Set only from send; onDestroy reads it to decide whether the account must be refreshed.
     */
    private boolean bindSucceeded;

    @Override
    public void onDestroy() {
        // Refreshing here means that any way of leaving the page after a success still refreshes
        // the account: the close button, a root click, or close() called from send.
        if (bindSucceeded) refreshAccount();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJsInterface(this, "AppBridge");

        // The orientation is skipped only when the translucent theme is combined with Android 8.0
        // (API 26). On that release the platform rejects a fixed orientation for translucent
        // activities. Landscape opens use the fullscreen theme, so they always set it.
        if (themeResId != ResourceHelper.styleId("m4399.Operate.Theme.Activity.Translucent")
                || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setOrientation(orientation);
        }

        super.onViewCreated(view, savedInstanceState);

        // Adds a button only when a title was given; see addNavButton.
        addNavButton();
    }

    @Override
    protected void onRootClick() {
        // Sends the user-center close broadcast so that the open settings dialogs dismiss together
        // with this page.
        if (getActivity() != null) {
            UserCenterDialogHelper.sendCloseBroadcast(getActivity());
        }

        close();
    }

    /**
     * Expects JSON such as {"name":"...","params":{"ok":"1"}}. The three "updated" names only set
     * the flag and leave the page open. Otherwise, params.ok equal to "1" (a number 1 also reads
     * as "1" through optString) sets the flag and closes the page. Malformed JSON is printed and
     * ignored.
     */
    @JavascriptInterface
    public void send(String data) {
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject params = jObj.optJSONObject("params");
            String name = jObj.optString("name", "");
            if ("sec:abroad/realname/success".equals(name)
                    || "sec:guardian/updated".equals(name)
                    || "sec:realname/updated".equals(name)) {
                // 认证信息已更新，页面关闭时刷新账号
                bindSucceeded = true;
            } else if (params != null
                    && "1".equals(params.optString("ok"))) {
                // 页面返回 ok=1，刷新账号并关闭
                bindSucceeded = true;
                close();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Example: landscape=false with title=null gives the translucent theme and noTitle=1, so
     * addNavButton adds nothing. The fragment launches if the OauthModel reports success or
     * logged-in; every other reply, including a null model, goes to handleCodeError.
     */
    public static void open(Activity activity, boolean landscape, int orientation, String title, String url, Callback<Void> callback) {
        BaseCornerFragment.landscape = landscape;
        BindIdCardFragment.callback = callback;
        BindIdCardFragment.orientation = orientation;
        if (landscape) {
            themeResId = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        } else {
            themeResId = ResourceHelper.styleId("m4399.Operate.Theme.Activity.Translucent");
        }

        BindIdCardFragment.noTitle = (title == null) ? 1 : 0;

        // The loading dialog covers the authorization request and is dismissed before either
        // branch runs.
        final ProgressDialog dialog = new ProgressDialog(activity,
                ResourceHelper.stringId("m4399_ope_loading"));
        dialog.show();
        OauthStateRequest.requestOauth(new Callback<OauthModel>() {
            @Override
            public void onResult(CallbackResult<OauthModel> result) {
                dialog.dismiss();
                OauthModel oauthModel = result.getData();
                if (oauthModel != null && oauthModel.isSuccess() || oauthModel != null && oauthModel.isLoggedIn()) {
                    launch(activity, BindIdCardFragment.class, BindIdCardFragment.noTitle, BindIdCardFragment.themeResId, title, url);
                } else {
                    AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(), result.getCode(),
                            result.getMessage());
                }
            }
        });

    }

    /**
     * The caller's callback is called right after login starts, without waiting for its result. If
     * the token fetch fails, only a toast is shown and the callback is not called.
     */
    private void refreshAccount() {
        OperateSession.getInstance().fetchToken(new Callback<OauthToken>() {
            @Override
            public void onResult(CallbackResult<OauthToken> ret) {
                if (ret.isSuccess()) {

                    OperateSession.getInstance().getAccountManager().login(ret.getData(), false, true, new Callback<UserInfo>() {
                        @Override
                        public void onResult(CallbackResult<UserInfo> result) {
                            // needsRelogin only shows the message. Any other code than a success
                            // code logs out; on a success code the user is refreshed.
                            if (LoginResults.needsRelogin(result)) {
                                ToastHelper.show(result.getMessage());
                            } else {
                                if (!LoginResults.isSuccessCode(result))
                                    LoginResults.logout();
                                OperateSession.getInstance().getAccountManager().refreshUser();
                            }
                        }
                    });

                    // 调用者回调
                    if (callback != null) {
                        callback.onResult(CallbackResult.SUCCESS);
                        callback = null;
                    }
                } else {
                    ToastHelper.show(ret.getMessage());
                }
            }
        });
    }

    /**
     * The single-text tool button acts like a tap on the root: it broadcasts close and then closes
     * the fragment.
     */
    private void addNavButton() {
        if (noTitle == 0) {
            new NavigationBar(findView(ResourceHelper.id("m4399_ope_id_ll_container")))
                    .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRootClick();
                        }
                    });
        }
    }
}
