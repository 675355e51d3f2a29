/*
 * A notice dialog built on AbsDialog. It hosts itself in the session's current activity with a
 * medium width, the notice layout and a translucent theme. initView wires the close button and
 * then fills the title and message AlignTextViews. The dialog also serves as the message's
 * link-click callback: a tapped label's data is handed to JumpRouter together with this dialog.
 */
package cn.m4399.operate.account.notice;

import android.view.View;

import cn.m4399.operate.ArrayUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.support.app.AbsDialog;

public class NoticeDialog extends AbsDialog implements Callback<String> {
    private final String title;
    /**
     * Not final, because bindContent rewrites line breaks in it before display.
     */
    private String message;

    public NoticeDialog(String title, String message) {
        super(
                OperateSession.getInstance().getActivity(),
                new Options()
                        .width(ResourceHelper.dimenId("m4399_dialog_width_medium"))
                        .layout(ResourceHelper.layoutId("m4399_ope_notice_main_dialog"))
                        .theme(
                                ResourceHelper.styleId(
                                        "m4399.Operate.Theme.Dialog.Content.Translucent")));
        this.title = title;
        this.message = message;
    }

    @Override
    public void onResult(CallbackResult<String> result) {
        // Invoked by the message view's label-click listener registered in bindContent; the
        // clicked link data is routed through JumpRouter.
        JumpRouter.handleJump(OperateSession.getInstance().getActivity(), this, result.getData());
    }

    @Override
    protected void initView() {
        setOnClickListener(
                ResourceHelper.id("m4399_ope_id_base_dialog_iv_close"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        // Content is bound only after the close button is wired, from inside initView.
        bindContent();
    }

    @Override
    protected void bindContent() {
        AlignTextView atvTitle = (AlignTextView) findViewById(ResourceHelper.id("m4399_ope_id_atv_title"));
        // An empty title leaves the title view as the layout defines it.
        if (ArrayUtils.isNotEmpty(title)) {
            atvTitle.setContent(
                    title,
                    ResourceHelper.getColor("m4399_ope_color_333333"),
                    4.0f,
                    16);
        }
        if (ArrayUtils.isNotEmpty(message)) {
            // Converts CRLF pairs to <br/> markup so line breaks survive in the rendered message.
            // A lone "\n" is left unchanged. Because the field is overwritten, a second bind finds
            // no CRLF pairs left to replace.
            message = message.replace("\r\n", "<br/>");
            AlignTextView atvMessage = (AlignTextView) findViewById(ResourceHelper.id("m4399_ope_id_atv_message"));
            atvMessage.setContent(
                    message,
                    ResourceHelper.getColor("m4399_ope_color_666666"),
                    3.0f,
                    14);
            // Registered only when a message exists, so an empty message has no link handling.
            atvMessage.setOnALabelClick(this);
        }
    }
}
