/*
 * Shows a non-cancelable confirm dialog with the verify layout and the model's message. The
 * negative button reports a cancel, and the positive button reports the trimmed text of the
 * captcha field as a CaptchaResult. Both buttons dismiss the dialog before they call back, so each
 * dialog calls back once.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Asks the player for the verification code the server wants; a cancel comes back with the
 * message m4399_ope_verify_cancelled.
 */
public class VerifyHelper {
    public void verify(Activity activity, VerifyModel model, String uid, final Callback<CaptchaResult> callback) {
        new ConfirmDialog(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_account_verify_dialog"))
                .cancelable(false)
                .message(model.message)
                .negative(ResourceHelper.stringId("m4399_ope_verify_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The message is passed as a string resource id rather than resolved text.
                        callback.onResult(new CallbackResult<CaptchaResult>(CallbackResult.CODE_CANCELED, false,
                                ResourceHelper.stringId("m4399_ope_verify_cancelled")));
                    }
                })
                .positive(ResourceHelper.stringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field comes from the dialog's own layout, reached by casting the
                        // DialogInterface to Dialog.
                        EditText input = ((Dialog) dialog).findViewById(ResourceHelper.id("m4399_ope_id_et_captcha"));
                        dialog.dismiss();
                        // Input is trimmed, so " 123 " becomes "123". An empty field still comes
                        // back as a success, with an empty captcha.
                        callback.onResult(new CallbackResult<>(CallbackResult.CODE_OK, true, "",
                                new CaptchaResult(input.getText().toString().trim())));
                    }
                })).show();
    }
}
