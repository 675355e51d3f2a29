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
 * answer has one, and the button that goes on.
 */
public class AgaDialog extends AbsDialog {
    private final AntiAddictionModel model;
    private final String message;
    private final View.OnClickListener detailListener;
    private final DialogInterface.OnClickListener positiveListener;

    public AgaDialog(Activity activity, AntiAddictionModel model, String message,
                     View.OnClickListener detailListener, DialogInterface.OnClickListener positiveListener) {
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_aga_dialog"))
                .width(ResourceHelper.getDimenId("m4399_dialog_width_normal")));
        this.model = model;
        this.message = message;
        this.detailListener = detailListener;
        this.positiveListener = positiveListener;
    }

    @Override
    protected void initView() {
        setText(ResourceHelper.viewId("m4399_ope_aga_message"), message);
        setText(ResourceHelper.viewId("m4399_ope_aga_tips"), model.tips);
        View detail = findViewById(ResourceHelper.viewId("m4399_ope_aga_detail"));
        detail.setVisibility(model.showDetail ? View.VISIBLE : View.GONE);
        detail.setOnClickListener(detailListener);
        if (!TextUtils.isEmpty(model.button1Content)) {
            setText(ResourceHelper.viewId("m4399_ope_aga_positive"), model.button1Content);
        }
        setOnClickListener(ResourceHelper.viewId("m4399_ope_aga_positive"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(AgaDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
