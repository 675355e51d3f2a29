/*
 * Shows a confirm dialog whose text is the given HTML, parsed with Html.fromHtml, and only while
 * the activity is alive. Its positive button dismisses the dialog and starts an ApkDownloader for
 * the game-box URL in the config's login orientation section, together with a fixed package name.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Asks (HTML message) whether to download the game box; OK starts its download.
 */
public class DialogUtils {

    public static void show(Activity activity, String htmlMessage) {
        if (ActivityHelper.isAlive(activity)) {
            new ConfirmDialog(activity, new AbsDialog.Options()
                    .positive(ResourceHelper.stringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The URL is read from the session's config when the button is
                            // pressed, not when the dialog is shown.
                            new ApkDownloader().download(OperateSession.getInstance().getConfig().loginOrientation.gameBoxUrl,
                                    "com.m4399.gamecenter");
                        }
                    }), Html.fromHtml(htmlMessage)).show();
        }
    }
}
