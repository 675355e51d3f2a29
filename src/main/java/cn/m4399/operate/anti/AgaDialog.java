/*
 * Two constructors fill the same anti-addiction dialog layout: one from a payment's model and
 * message, the other from a heartbeat popup. Each stores the tips text, whether the detail link
 * shows and that link's listener, and initView applies these to the layout. An optional touch
 * observer hears each touch-down before the normal touch handling.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.AgaPopupInfo;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.order.post.AntiAddictionModel;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * The anti-addiction answer to a payment: the server's message and tips, a detail link when the
 * answer has one, the button that goes on and, when the answer has two, one that closes.
 */
public class AgaDialog extends AbsDialog {
    /**
     * Null for the heartbeat form.
     */
    private final String tips;
    /**
     * Decides whether the detail view is VISIBLE or GONE in initView.
     */
    private final boolean showDetail;
    private final View.OnClickListener detailListener;
    private TouchObserver touchListener;

    public AgaDialog(Activity activity, AntiAddictionModel model, String message,
                     View.OnClickListener detailListener, DialogInterface.OnClickListener positiveListener) {
        // An empty button1Content falls back to the confirm string. An empty button2Content gives
        // null negative text with no listener.
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_aga_dialog"))
                .width(ResourceHelper.dimenId("m4399_dialog_width_normal"))
                .message(message)
                .positive(TextUtils.isEmpty(model.button1Content)
                        ? ResourceHelper.getString(ResourceHelper.stringId("m4399_action_confirm"))
                        : model.button1Content, positiveListener)
                .negative(TextUtils.isEmpty(model.button2Content) ? null : model.button2Content, null));
        this.tips = model.tips;
        this.showDetail = model.showDetail;
        this.detailListener = detailListener;
    }

    /** The heartbeat's form: its title and content, a link to its page, and its two buttons. */
    public AgaDialog(Activity activity, AgaPopupInfo info, View.OnClickListener linkClick,
                     DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        // Not cancelable. An action with empty text gets null button text, and the content is
        // parsed as HTML.
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_aga_dialog"))
                .width(ResourceHelper.dimenId("m4399_dialog_width_normal"))
                .cancelable(false)
                .title(info.title)
                .message(Html.fromHtml(info.content))
                .positive(TextUtils.isEmpty(info.positiveAction().text) ? null : info.positiveAction().text, positive)
                .negative(TextUtils.isEmpty(info.negativeAction().text) ? null : info.negativeAction().text, negative));
        this.tips = null;
        // The detail view shows only when the popup info carries a link.
        this.showDetail = info.link != null;
        this.detailListener = linkClick;
    }

    AgaDialog setTouchListener(TouchObserver touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, and every event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initView() {
        setText(ResourceHelper.id("m4399_ope_aga_tips"), tips);
        View detail = findViewById(ResourceHelper.id("m4399_ope_aga_detail"));
        detail.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        // The listener is set even when the view is gone. A null listener simply leaves the view
        // without a click handler.
        detail.setOnClickListener(detailListener);
    }
}
