package cn.m4399.operate;

import android.app.Activity;
import android.text.Html;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Shows a message (HTML) in the SDK's dialog, closed by its button.
 */
public class DialogUtils {

    public static void show(Activity activity, String htmlMessage) {
        if (ActivityHelper.isAlive(activity)) {
            new ConfirmDialog(activity, new AbsDialog.Options()
                    .positive(ResourceHelper.stringId("m4399_action_confirm"), null), Html.fromHtml(htmlMessage)).show();
        }
    }
}
