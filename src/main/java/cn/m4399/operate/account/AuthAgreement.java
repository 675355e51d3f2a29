/*
 * Decides before login whether the user must accept an authorization agreement. It compares a
 * protocol id saved on the device with the id in the session config. If they differ, it fetches a
 * notice and shows it in a dialog that cannot be cancelled. Notice parses a title, content and up
 * to two buttons, and AgreementDialog maps each button's func to the result the caller's callback
 * gets. The saved id and the KEY_NEED_AGREE flag are the shared state: building a dialog sets the
 * flag, and "ok" clears it and saves the id.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Gets authorization agreement and show it. */
public class AuthAgreement {
    /**
     * Set to true whenever an agreement dialog is built and set back to false only by the "ok"
     * button, so true means a dialog was shown but not accepted.
     */
    public static final String KEY_NEED_AGREE = "key_need_agree";

    private static final String PROTOCOL_URL =
            "https://m.4399api.com/openapiv2/protocol-notice.html";

    /**
     * The callback gets success when the saved and current ids match or when the request fails.
     * Otherwise the result depends on which dialog button the user presses.
     */
    static void requestAgreement(final Activity activity, final Callback<Void> callback) {
        // Saved in app, for comparison with the new.
        String remoteId = PrefsHelper.getString(AUTH_PROTOCOL_KEY, "");

        // Skip the dialog if the saved agreement is the current one.
        String currentId = OperateSession.getInstance().getConfig().protocol.id;
        // An empty saved id, as on a first run, always leads to a request, even if the config id
        // is empty too.
        if (!TextUtils.isEmpty(remoteId) && remoteId.equals(currentId)) {
            callback.onResult(CallbackResult.SUCCESS);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("type", "1");
        params.put("protocol", remoteId);

        RequestBuilder.create()
                .url(PROTOCOL_URL)
                .params(params)
                .execute(
                        Notice.class,
                        new Callback<Notice>() {
                            @Override
                            public void onResult(CallbackResult<Notice> result) {
                                if (result.isSuccess()) {
                                    // From here the callback fires only when the user presses a
                                    // button whose func is one of the cases handled in
                                    // onButtonClick.
                                    new AgreementDialog(activity, result.data(), callback).show();
                                } else {
                                    // Errors are ignored so that the login goes on.
                                    callback.onResult(CallbackResult.SUCCESS);
                                }
                            }
                        });
    }

    /**
     * Written with the config protocol id on both "cancel" and "ok", so either answer stops the
     * dialog from showing again for the same id.
     */
    static final String AUTH_PROTOCOL_KEY = "key_auth_agreement_protocol";

    private static class Notice implements ResponseHandler {
        /**
         * Names start as empty strings so Html.fromHtml in the dialog gets text even when no
         * buttons are parsed. The func fields stay null in that case.
         */
        private String title, content, firstName = "", firstFunc, secondName = "", secondFunc;

        @Override
        public boolean isSuccess(int statusCode, JSONObject body) {
            return new ResponseChecker().expect(200, "code").payloadKey("result").check(body);
        }

        @Override
        public void parse(JSONObject result) {
            title = result.optString("title");
            content = result.optString("content");

            JSONArray buttons = result.optJSONArray("buttons");
            if (buttons != null) {
                // With two or more buttons, the first two fill the negative and positive slots and
                // any others are ignored. A single button fills only the positive slot and leaves
                // the negative name empty.
                if (buttons.length() > 1) {
                    JSONObject b1 = buttons.optJSONObject(0);
                    JSONObject b2 = buttons.optJSONObject(1);

                    firstName = b1.optString("name");
                    firstFunc = b1.optString("func");
                    secondName = b2.optString("name");
                    secondFunc = b2.optString("func");
                } else if (buttons.length() > 0) {
                    JSONObject b = buttons.optJSONObject(0);
                    secondName = b.optString("name");
                    secondFunc = b.optString("func");
                }
            }
        }
    }

    private static class AgreementDialog extends ActionDialog implements Callback<String> {
        private final Notice notice;

        /**
         * Only "ok" reports success and clears KEY_NEED_AGREE. "cancel" saves the id and fails
         * with code 1 and the disagreement message. "kill_process" fails with code 5 without
         * saving the id, so the dialog shows again next time. Any other func does nothing: the
         * dialog stays open and the callback is not called.
         */
        private static void onButtonClick(
                String func, DialogInterface dialog, Callback<Void> callback) {
            switch (func) {
                case "cancel":
                    dialog.dismiss();
                    PrefsHelper.putString(
                            AUTH_PROTOCOL_KEY, OperateSession.getInstance().getConfig().protocol.id);
                    callback.onResult(
                            new CallbackResult<>(
                                    1,
                                    false,
                                    ResourceHelper.getString(
                                            "m4399_ope_account_login_disagreement")));
                    break;
                case "ok":
                    dialog.dismiss();
                    PrefsHelper.putString(
                            AUTH_PROTOCOL_KEY, OperateSession.getInstance().getConfig().protocol.id);
                    PrefsHelper.putBoolean(KEY_NEED_AGREE, false);
                    callback.onResult(CallbackResult.SUCCESS);
                    break;
                case "kill_process":
                    dialog.dismiss();
                    callback.onResult(
                            new CallbackResult<>(
                                    5,
                                    false,
                                    ResourceHelper.getString("m4399_ope_quit_game")));
                    break;
            }
        }

        @Override
        protected void initViews() {
            final AlignTextView titleView =
                    findViewById(ResourceHelper.getId("m4399_ope_id_atv_title"));
            final AlignTextView contentView =
                    findViewById(ResourceHelper.getId("m4399_ope_id_atv_content"));

            titleView.setContent(
                    notice.title,
                    ResourceHelper.getColor("m4399_ope_color_333333"),
                    4.5f,
                    16);
            contentView.setContent(
                    notice.content,
                    ResourceHelper.getColor("m4399_ope_color_666666"),
                    2f,
                    14);
            // Link clicks in both text views go to this dialog's onResult, which hands them to
            // JumpRouter.
            titleView.setOnALabelClick(this);
            contentView.setOnALabelClick(this);
        }

        /**
         * The dialog is not cancelable, so only its two buttons close it. Each button passes its
         * own func from the notice to onButtonClick.
         */
        private AgreementDialog(
                Activity activity, final Notice notice, final Callback<Void> callback) {
            super(
                    activity,
                    new AbsDialog.Options()
                            .layout(ResourceHelper.layoutId("m4399_ope_atv_confirm_dialog"))
                            .cancelable(false)
                            .negative(
                                    Html.fromHtml(notice.firstName),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onButtonClick(
                                                    notice.firstFunc, dialog, callback);
                                        }
                                    })
                            .positive(
                                    Html.fromHtml(notice.secondName),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onButtonClick(
                                                    notice.secondFunc, dialog, callback);
                                        }
                                    })
                            .width(ResourceHelper.dimenId("m4399_dialog_width_medium")));
            // onResult needs this owner activity for JumpRouter.
            setOwnerActivity(activity);

            this.notice = notice;
            // Marks the agreement as pending once a dialog exists; the flag stays set until "ok"
            // is pressed.
            PrefsHelper.putBoolean(KEY_NEED_AGREE, true);
        }

        @Override
        public void onResult(CallbackResult<String> result) {
            JumpRouter.handleJump(getOwnerActivity(), this, result.data());
        }
    }
}
