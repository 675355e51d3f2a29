/*
 * Pairs an AbsDialog with an ActionBar that writes button labels and listeners into the same
 * Options the dialog keeps. AbsDialog binds its buttons in onCreate, so ActionBar calls take
 * effect only when made before the dialog is first created.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog whose layout ends in the action bar (m4399_id_tv_negative, m4399_id_tv_positive);
 * subclasses set its buttons through {@link #actionBar}.
 */
public class ActionDialog extends AbsDialog {
    /**
     * Set in the constructor, so it exists before any creation hook runs.
     */
    protected final ActionBar actionBar;

    public ActionDialog(Activity activity, AbsDialog.Options options) {
        super(activity, options);
        actionBar = new ActionBar(options);
    }

    public static class ActionBar {
        private final AbsDialog.Options options;

        ActionBar(AbsDialog.Options options) {
            this.options = options;
        }

        public ActionBar negative(int label, DialogInterface.OnClickListener listener) {
            options.negative(label, listener);
            return this;
        }

        public ActionBar positive(int label, DialogInterface.OnClickListener listener) {
            options.positive(label, listener);
            return this;
        }
    }
}
