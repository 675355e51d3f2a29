/*
 * Shows a phone-binding page in a web dialog and tells the caller when binding succeeds. The page
 * calls onResult through "bindPhoneCallback", which stores the code and dismisses the dialog.
 * dismiss calls the callback only when that code is 2.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;

class BindPhoneDialog extends BaseHtmlCloseDialog {
    private static final int RESULT_BOUND = 2;
    /**
     * Starts at -2, so closing the dialog without the page reporting a result never calls the
     * callback.
     */
    private int result = -2;
    private final Callback<Void> callback;

    BindPhoneDialog(Activity activity, String url, Callback<Void> callback) {
        super(activity, false, url, 2);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (result == RESULT_BOUND) {
            callback.onResult(CallbackResult.SUCCESS);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView.addJsInterface(this, "bindPhoneCallback");
    }

    @JavascriptInterface
    public void onResult(int result, String phone) {
        this.result = result;

        dismiss();
    }
}
