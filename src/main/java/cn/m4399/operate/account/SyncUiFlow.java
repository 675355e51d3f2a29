/*
 * Shows a non-cancelable confirm dialog built from the model's sync UI config and, when the player
 * confirms, reports the model's user to the callback as a success.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Shows the account the server synced the login to (oauth codes 102 and 10219); confirming it
 * goes on with that user.
 */
class SyncUiFlow {
    void start(Activity activity, final OauthModel model, final Callback<UserInfo> callback) {
        OauthModel.SyncUiConfig ui = model.syncUiModel;
        // Cancelable is off and only a positive button is given, so the confirm click is the one
        // path here that reaches the callback. The message joins content, account and nickname
        // with newlines.
        new ConfirmDialog(activity, new AbsDialog.Options()
                .cancelable(false)
                .title(ui.title)
                .positive(ui.confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The result carries model.user itself, so the caller goes on with the
                        // synced account.
                        callback.onResult(new CallbackResult<>(CallbackResult.SUCCESS, model.user));
                    }
                }), ui.content + "\n" + ui.account + "\n" + ui.nickname).show();
    }
}
