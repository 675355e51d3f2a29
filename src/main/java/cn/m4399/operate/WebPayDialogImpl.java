/*
 * Concrete web pay dialog tied to its WebPayAction through a qualified super call; each result
 * passes through the action's convertResult before it reaches the caller's callback.
 */
package cn.m4399.operate;

import android.app.Activity;

class WebPayDialogImpl extends WebPayAction.WebPayDialog {
    final WebPayAction action;
    final Callback callback;

    WebPayDialogImpl(WebPayAction action, Activity activity, String query, String url, Callback callback) {
        action.super(activity, query, url);
        this.action = action;
        this.callback = callback;
    }

    @Override
    void onPayResult(CallbackResult<Void> result) {
        callback.onResult(action.convertResult(result));
    }
}
