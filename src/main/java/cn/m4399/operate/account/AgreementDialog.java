/*
 * Shows the server-supplied agreement text in a modal dialog and turns the chosen button into an
 * outcome for the caller. initViews fills the title and body from AgreementConfig, hides buttons
 * that have no label and routes each button to onAgreementAction with that button's func name.
 * That method records preferences, dismisses the dialog and reports the result through the
 * Callback<Void>. Link taps in either text view come back through onResult and are handed to
 * JumpRouter with this dialog.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.app.AbsDialog;

class AgreementDialog extends AbsDialog implements Callback<String> {
    private final AgreementConfig config;
    private final Callback<Void> callback;

    AgreementDialog(final Activity activity, AgreementConfig config, Callback<Void> callback) {
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_account_agreement_dialog"))
                .cancelable(false)
                .width(ResourceHelper.dimenId("m4399_dialog_width_medium")));
        // Together with cancelable(false), this leaves the buttons as the only way to close the
        // dialog.
        setCanceledOnTouchOutside(false);
        setOwnerActivity(activity);
        this.config = config;
        this.callback = callback;
        // Agreement is marked as pending as soon as the dialog is built; only the ok action sets
        // it back to false.
        PrefsHelper.save("key_need_agree", true);
    }

    /**
     * Only the func names ok, cancel and kill_process act; any other name leaves the dialog open
     * and the callback unanswered.
     */
    private void onAgreementAction(String func) {
        switch (func) {
            case "ok":
                dismiss();
                // Stores the session config's protocol id before success is reported.
                PrefsHelper.save("key_auth_agreement_protocol", OperateSession.getInstance().getConfig().protocol.id);
                PrefsHelper.save("key_need_agree", false);
                callback.onResult(CallbackResult.SUCCESS);
                break;
            case "cancel":
                dismiss();
                // Cancel still saves the protocol id but keeps key_need_agree true, and reports
                // code 1.
                PrefsHelper.save("key_auth_agreement_protocol", OperateSession.getInstance().getConfig().protocol.id);
                callback.onResult(new CallbackResult<Void>(1, false,
                        ResourceHelper.getId("m4399_ope_account_login_disagreement")));
                break;
            case "kill_process":
                dismiss();
                // Code 5 is what the auth result callbacks treat as a request to delete the cache
                // path instead of answering the caller.
                callback.onResult(new CallbackResult<Void>(5, false,
                        ResourceHelper.getId("m4399_ope_quit_game")));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        AlignTextView title = (AlignTextView) findViewById(ResourceHelper.id("m4399_ope_id_atv_title"));
        AlignTextView content = (AlignTextView) findViewById(ResourceHelper.id("m4399_ope_id_atv_content"));
        Button positive = (Button) findViewById(ResourceHelper.id("m4399_ope_id_btn_positive"));
        Button navigate = (Button) findViewById(ResourceHelper.id("m4399_ope_id_btn_navigate"));

        // set text.
        title.setContent(config.content, ResourceHelper.getColor("m4399_ope_color_333333"), 4.5f, 16);
        content.setContent(config.tips, ResourceHelper.getColor("m4399_ope_color_666666"), 2.0f, 14);

        // Link taps in both text views call back into onResult below.
        title.setOnALabelClick(this);
        content.setOnALabelClick(this);

        // set button.
        bindButton(positive, config.okName);
        bindButton(navigate, config.cancelName);

        // set button click.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onAgreementAction(config.okFunc);
            }
        });
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onAgreementAction(config.cancelFunc);
            }
        });
    }

    /**
     * Null or empty labels hide the button, so a missing button object in the response leaves only
     * the other one visible.
     */
    private void bindButton(final Button btn, final String text) {
        if (TextUtils.isEmpty(text)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
        }
    }

    @Override
    public void onResult(CallbackResult<String> result) {
        JumpRouter.handleJump(getOwnerActivity(), this, result.getData());
    }

    @Override
    protected void onShown() {
    }
}
