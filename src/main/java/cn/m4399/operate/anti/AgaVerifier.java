package cn.m4399.operate.anti;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

/**
 * Takes the user's answer to an anti-addiction dialog: the dialog closes and the caller goes on.
 */
public class AgaVerifier {

    /**
     * Makes no check: the dialog closes first, then the callback always gets SUCCESS.
     */
    public static void verify(Activity activity, AgaDialog dialog, Callback<Void> callback) {
        dialog.dismiss();
        callback.onResult(CallbackResult.SUCCESS);
    }
}
