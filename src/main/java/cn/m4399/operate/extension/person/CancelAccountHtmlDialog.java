/*
 * Shows the account-cancellation page in a web dialog and exposes three methods to it under
 * "AppBridge". logout re-enables login, finish either closes the dialog or exits to the game, and
 * getLoginType returns the saved login type. When no type is saved, getLoginType falls back to
 * "4399".
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;

public class CancelAccountHtmlDialog extends BaseHtmlCloseDialog {
    public static final String LOGIN_TYPE_KEY = "key_login_type";
    
    public CancelAccountHtmlDialog(Activity activity, String url) {
        super(activity, false, url, 2);
    }

    @JavascriptInterface
    public void logout() {
        // JavascriptInterface methods run on a WebView background thread, so the login change is
        // posted to the UI thread.
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.setLoginEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void finish(boolean forceFinish) {
        // forceFinish=true leaves through exitToGame; false only dismisses this dialog.
        if (forceFinish) {
            exitToGame();
        } else {
            dismiss();
        }
    }

    @JavascriptInterface
    public String getLoginType() {
        return PrefsHelper.getString(LOGIN_TYPE_KEY, "4399");
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView.addJsInterface(this, "AppBridge");
    }
}
