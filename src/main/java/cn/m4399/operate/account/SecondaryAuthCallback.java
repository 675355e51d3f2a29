/*
 * Receives the result of fetching the agreement config for account switching: a failed fetch goes
 * straight to LoginManager.switchAccount, while a successful one shows AgreementDialog. The
 * dialog's outcome goes to SecondaryAuthResultCallback, which reads this object's activity,
 * request code and final callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class SecondaryAuthCallback implements Callback<AgreementConfig> {
    final Activity activity;
    final int requestCode;
    final Callback callback;

    SecondaryAuthCallback(Activity activity, int requestCode, Callback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onResult(CallbackResult<AgreementConfig> result) {

        // error, switch account directly.
        if (!result.isSuccess()) {
            LoginManager.getInstance().switchAccount(activity, requestCode, callback);
            return;
        }

        // display the agreement.
        new AgreementDialog(activity, result.getData(), new SecondaryAuthResultCallback(this)).show();
    }
}
