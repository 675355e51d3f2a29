package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * The SDK's dialog: built from {@link Options}, it shows the options' layout (a title, message
 * and two-button layout when none is given) and binds the title, message and buttons to the views
 * m4399_id_tv_title, m4399_id_tv_message, m4399_id_tv_negative and m4399_id_tv_positive where the
 * layout has them. Subclasses build their views in the hooks, called in this order on create:
 * initView, initViews, initData; onShown runs after show.
 */
public abstract class AbsDialog extends Dialog {
    private final Options options;

    public AbsDialog(Activity activity, Options options) {
        // A theme of 0 takes the SDK's dialog style. Cancelable is set here, before any show.
        super(activity, options.theme != 0 ? options.theme : ResourceHelper.styleId("m4399.Operate.Theme.Dialog"));
        this.options = options;
        setCancelable(options.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout of 0 takes the default title, message and two-button layout.
        setContentView(options.layout != 0 ? options.layout : ResourceHelper.layoutId("m4399_ope_support_dialog"));
        Window window = getWindow();
        // A width of 0 leaves the window's width as the theme set it.
        WindowManager.LayoutParams params = window.getAttributes();
        // A positive width is a dimen resource, a negative one MATCH_PARENT or WRAP_CONTENT.
        if (options.width > 0) {
            params.width = getContext().getResources().getDimensionPixelSize(options.width);
        } else if (options.width < 0) {
            params.width = options.width;
        }
        window.setAttributes(params);
        if (options.animation != 0) {
            window.setWindowAnimations(options.animation);
        }
        if (options.name != null) {
            window.setTitle(options.name);
        }
        // Bound before the hooks, so a subclass may still change these views in initView,
        // initViews or initData.
        bindText(ResourceHelper.id("m4399_id_tv_title"), options.title);
        bindText(ResourceHelper.id("m4399_id_tv_message"), options.message);
        bindButton(ResourceHelper.id("m4399_id_tv_negative"), options.negative, options.onNegative, BUTTON_NEGATIVE);
        bindButton(ResourceHelper.id("m4399_id_tv_positive"), options.positive, options.onPositive, BUTTON_POSITIVE);

        // Hooks run in this order, each after the content view and bindings exist.
        initView();
        initViews();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the dialog is already showing.
        onShown();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void onShown() {
    }

    /**
     * Fills the content; a subclass that loads it in steps overrides it and calls it when ready.
     */
    protected void bindContent() {
    }

    /**
     * The view must be in the layout; findViewById gives null otherwise. setText and
     * setViewVisible need the same.
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void setViewVisible(int viewId, boolean visible) {
        findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        if (view != null) {
            view.setText(text);
            // A null text hides the view; an empty one keeps it visible.
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A button without a label is hidden; one without a listener just dismisses the dialog.
     */
    private void bindButton(int viewId, CharSequence label, final DialogInterface.OnClickListener listener, final int which) {
        bindText(viewId, label);
        View button = findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default: this code then does not dismiss, so the
                    // listener must dismiss if it should.
                    if (listener != null) {
                        listener.onClick(AbsDialog.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * What a dialog is made of. Label and text setters taking an int take a string resource.
     */
    public static class Options {
        int layout;
        int width;
        int theme;
        int animation;
        /**
         * Dialogs cancel on back or an outside touch unless told otherwise.
         */
        boolean cancelable = true;
        String name;
        CharSequence title;
        CharSequence message;
        CharSequence negative;
        CharSequence positive;
        DialogInterface.OnClickListener onNegative;
        DialogInterface.OnClickListener onPositive;

        /**
         * 0 means the default layout.
         */
        public Options layout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * A dimen resource, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT.
         */
        public Options width(int width) {
            this.width = width;
            return this;
        }

        /**
         * 0 means the SDK's dialog style.
         */
        public Options theme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * 0 keeps the theme's window animations.
         */
        public Options animation(int animationStyle) {
            this.animation = animationStyle;
            return this;
        }

        public Options cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The name of the dialog's window.
         */
        public Options setName(String name) {
            this.name = name;
            return this;
        }

        public Options title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved when the option is set, not when the dialog is shown.
         */
        public Options title(int title) {
            return title(ResourceHelper.getString(title));
        }

        public Options message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Options message(int message) {
            return message(ResourceHelper.getString(message));
        }

        /**
         * A null label hides the button; a null listener makes it dismiss.
         */
        public Options negative(CharSequence label, DialogInterface.OnClickListener listener) {
            negative = label;
            onNegative = listener;
            return this;
        }

        public Options negative(int label, DialogInterface.OnClickListener listener) {
            return negative(ResourceHelper.getString(label), listener);
        }

        public Options positive(CharSequence label, DialogInterface.OnClickListener listener) {
            positive = label;
            onPositive = listener;
            return this;
        }

        public Options positive(int label, DialogInterface.OnClickListener listener) {
            return positive(ResourceHelper.getString(label), listener);
        }
    }
}
