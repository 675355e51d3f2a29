package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Tells the player that the game box app is needed.
 */
public class GameBoxPrompt {
    public static void show(Activity activity, int message) {
        // The dialog has one confirm button, and that button has no click listener of its own.
        new ConfirmDialog(activity, new AbsDialog.Options()
                .positive(ResourceHelper.stringId("m4399_action_confirm"), null), message).show();
    }
}
