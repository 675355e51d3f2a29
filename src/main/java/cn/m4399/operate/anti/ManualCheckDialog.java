/*
 * The constructor builds the whole view from the ManualCheckInfo: its title, its HTML content and
 * the text of its two buttons. Callers then attach the close and action listeners, and an optional
 * touch observer, through chained setters. Each touch-down the dialog handles goes to the observer
 * before the default handling.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ManualCheckInfo;
import cn.m4399.operate.ResourceHelper;

/** Asks the player to check their real-name state: a close button and an action button. */
class ManualCheckDialog extends Dialog {
    private final TextView closeView;
    private final TextView actionView;
    private TouchObserver touchListener;

    ManualCheckDialog(Activity activity, ManualCheckInfo info) {
        super(activity);
        // Tied to its activity and not cancelable, so the back key does not dismiss it.
        setOwnerActivity(activity);
        setCancelable(false);
        // The layout has to be set before the findViewById calls below can find anything.
        setContentView(ResourceHelper.layoutId("m4399_ope_aga_check_dialog"));
        ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_title"))).setText(info.title);
        ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_content"))).setText(Html.fromHtml(info.content));
        closeView = findViewById(ResourceHelper.id("m4399_ope_id_btn_negative"));
        actionView = findViewById(ResourceHelper.id("m4399_ope_id_btn_positive"));
        closeView.setText(info.closeButton.text);
        // The close button shows only when its action is non-empty; the action button always
        // shows.
        closeView.setVisibility(TextUtils.isEmpty(info.closeButton.action) ? View.GONE : View.VISIBLE);
        actionView.setText(info.actionButton.text);
    }

    /**
     * The setters work on the stored views, so they can be called any time after construction.
     */
    ManualCheckDialog setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
        return this;
    }

    ManualCheckDialog setActionListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
        return this;
    }

    ManualCheckDialog setTouchListener(TouchObserver touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, and the event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
