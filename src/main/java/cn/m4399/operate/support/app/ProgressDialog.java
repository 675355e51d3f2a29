/*
 * Shows a non-cancelable dialog with a spinning progress image and a message. Each constructor
 * funnels into the protected one, which builds the options for the dialog's base class. The spin
 * starts in onCreate, once the layout's views exist. create only builds the dialog; show also
 * displays it.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.component.progress.ProgressSpinner;

/**
 * A spinner with a message, not cancelable.
 */
public class ProgressDialog extends AbsDialog {

    public ProgressDialog(Activity activity, String message) {
        // Theme 0 is passed on to the dialog options as it stands.
        this(activity, message, 0);
    }

    public ProgressDialog(Activity activity, int message) {
        this(activity, activity.getString(message), 0);
    }

    protected ProgressDialog(Activity activity, CharSequence message, int theme) {
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_support_dialog_progress"))
                .theme(theme)
                .cancelable(false)
                .message(message));
    }

    public static ProgressDialog create(Activity activity, int message) {
        return new ProgressDialog(activity, message);
    }

    public static ProgressDialog show(Activity activity, int message) {
        ProgressDialog dialog = create(activity, message);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView spinner = findViewById(ResourceHelper.id("m4399_id_iv_cpb"));
        // A drawable of 0 keeps the image view's own image, falling back to the default progress
        // image; the view then turns once a second until its animation is cleared.
        ProgressSpinner.startSpin(spinner, ResourceHelper.getColor("m4399_color_progress"), 0);
    }
}
