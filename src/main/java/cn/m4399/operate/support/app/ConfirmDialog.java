package cn.m4399.operate.support.app;

import android.app.Activity;

/**
 * A dialog with a title, a message and up to two buttons.
 */
public class ConfirmDialog extends AbsDialog {

    public ConfirmDialog(Activity activity, AbsDialog.Options options) {
        super(activity, options);
    }

    public ConfirmDialog(Activity activity, AbsDialog.Options options, int message) {
        // Sets the message on the options passed in, replacing any earlier message there.
        this(activity, options.message(message));
    }

    public ConfirmDialog(Activity activity, AbsDialog.Options options, CharSequence message) {
        this(activity, options.message(message));
    }
}
