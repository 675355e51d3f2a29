/*
 * Receives the result of fetching the agreement config: a failed fetch goes straight to
 * LoginManager.login, while a successful one shows AgreementDialog. The dialog's outcome goes to
 * PrimaryAuthResultCallback, which reads this object's activity, request code and final callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class PrimaryAuthCallback implements Callback<AgreementConfig> {
    final Activity activity;
    final int requestCode;
    final Callback callback;

    PrimaryAuthCallback(Activity activity, int requestCode, Callback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onResult(CallbackResult<AgreementConfig> result) {
        // error, login directly
        if (!result.isSuccess()) {
            LoginManager.getInstance().login(activity, requestCode, callback);
            return;
        }

        new AgreementDialog(activity, result.getData(), new PrimaryAuthResultCallback(this)).show();
    }
}
