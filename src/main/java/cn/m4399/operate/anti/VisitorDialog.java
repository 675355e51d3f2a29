/*
 * Passes the caller's options to AbsDialog with cancelable forced off. It fills the title and the
 * HTML content from the VisitorInfo and hands touch-downs to an optional observer.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.MotionEvent;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.VisitorInfo;
import cn.m4399.operate.support.app.AbsDialog;

/** Tells a visitor what their account can't do, with the two choices of the options. */
class VisitorDialog extends AbsDialog {
    private final VisitorInfo info;
    private TouchObserver touchListener;

    VisitorDialog(Activity activity, VisitorInfo info, AbsDialog.Options options) {
        // cancelable(false) is set on the caller's options before they reach the base class.
        super(activity, options.cancelable(false));
        this.info = info;
    }

    @Override
    protected void initView() {
        setText(ResourceHelper.id("m4399_id_tv_title"), info.title);
        setText(ResourceHelper.id("m4399_id_tv_message"), Html.fromHtml(info.content));
    }

    Dialog setTouchListener(TouchObserver touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the observer, and the event still goes on to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
