package cn.m4399.operate.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.order.post.AntiAddictionModel;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * The anti-addiction answer to a payment: the server's message and tips, a detail link when the
 * answer has one, the button that goes on and, when the answer has two, one that closes.
 */
public class AgaDialog extends AbsDialog {
    private final AntiAddictionModel model;
    private final View.OnClickListener detailListener;

    public AgaDialog(Activity activity, AntiAddictionModel model, String message,
                     View.OnClickListener detailListener, DialogInterface.OnClickListener positiveListener) {
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_aga_dialog"))
                .width(ResourceHelper.getDimenId("m4399_dialog_width_normal"))
                .message(message)
                .positive(TextUtils.isEmpty(model.button1Content)
                        ? ResourceHelper.getString(ResourceHelper.stringId("m4399_action_confirm"))
                        : model.button1Content, positiveListener)
                .negative(TextUtils.isEmpty(model.button2Content) ? null : model.button2Content, null));
        this.model = model;
        this.detailListener = detailListener;
    }

    @Override
    protected void initView() {
        setText(ResourceHelper.viewId("m4399_ope_aga_tips"), model.tips);
        View detail = findViewById(ResourceHelper.viewId("m4399_ope_aga_detail"));
        detail.setVisibility(model.showDetail ? View.VISIBLE : View.GONE);
        detail.setOnClickListener(detailListener);
    }
}
