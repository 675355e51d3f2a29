/*
 * Registers a broadcast receiver on the activity when the dialog shows and unregisters it on
 * dismiss. A CLOSE_ACTION broadcast received in between dismisses the dialog.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import cn.m4399.operate.support.app.AbsDialog;

/** A dialog that closes when another anti-addiction dialog asks all to close (CLOSE_ACTION). */
class CloseDialog extends AbsDialog {
    static final String CLOSE_ACTION = "cn.m4399.operate.anti.CLOSE_DIALOG";
    private final Activity activity;
    private BroadcastReceiver receiver;

    CloseDialog(Activity activity, AbsDialog.Options options) {
        super(activity, options);
        this.activity = activity;
    }

    @Override
    public void show() {
        // The null check keeps a repeated show from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dismiss();
                }
            };
            // Registered as not exported, so only broadcasts from this app reach it.
            ContextCompat.registerReceiver(activity, receiver, new IntentFilter(CLOSE_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Clearing the field after unregistering makes a second dismiss skip unregisterReceiver,
        // which throws for a receiver that is no longer registered.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.dismiss();
    }
}
