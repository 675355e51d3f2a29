/*
 * Turns the agreement dialog outcome into an account switch: agreement calls
 * LoginManager.switchAccount with the saved arguments, and code 5 from kill_process deletes the
 * session cache path without answering the caller. Any other refusal, such as cancel's code 1,
 * reports code 24 with the dialog's message.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.OperateSession;

class SecondaryAuthResultCallback implements Callback<Void> {
    final SecondaryAuthCallback outer;

    SecondaryAuthResultCallback(SecondaryAuthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(CallbackResult<Void> result) {
        // agree, open login.
        if (result.isSuccess()) {
            LoginManager.getInstance().switchAccount(outer.activity, outer.requestCode, outer.callback);
        } else if (result.getCode() == 5) {
            FileUtil.deleteFile(OperateSession.getInstance().getCachePath());
        } else { // not agree, do not login.
            outer.callback.onResult(new CallbackResult<UserInfo>(24,
                    false, result.getMessage()));
        }
    }
}
