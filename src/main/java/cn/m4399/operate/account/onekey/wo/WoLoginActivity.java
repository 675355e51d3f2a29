/*
 * The one-tap login screen. onCreate reads the masked phone number and access code from the
 * intent, fetches the UI config and result callback from the current WoAuthProvider, and inflates
 * the layout named by that config. The login button runs startAuth when the privacy box is ticked,
 * and otherwise shows a privacy dialog whose agree action does the same. startAuth shows a loading
 * state and then reports success at once, handing the intent's access code to the callback. Back
 * and return report 80200, and the "other login way" view reports 80201. handleAuthResult decides
 * whether the screen closes.
 */
package cn.m4399.operate.account.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.LoginViewConfig;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.OperatorType;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.app.AbsDialog;

public class WoLoginActivity extends FragmentActivity {
    /**
     * Intent extra keys written by WoAuthProvider before it starts this activity.
     */
    static final String KEY_DESENSITISED_PHONE_NO = "WoLoginActivity.KEY_DESENSITISED_PHONE_NO";
    static final String KEY_DESENSITISED_ACCESS_CODE =
            "WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE";
    /**
     * Compared against result codes in handleAuthResult to decide what is reported and whether to
     * finish.
     */
    private static final long CODE_SUCCESS = 0L;
    private static final long CODE_OTHER_LOGIN = 80201L;
    /**
     * Falls back to a default label when the intent carries no number.
     */
    private String phoneNo;
    private LoginViewConfig uiConfig;
    private String accessCode;
    /**
     * Null when the provider did not build one, in which case results are not delivered.
     */
    private Callback<String> callback;

    private void returnToOtherLoginWay() {
        // Both the report and finish() happen only when a callback exists; otherwise the screen
        // stays open.
        if (callback != null) {
            callback.onResult(
                    new CallbackResult<>(
                            80201,
                            false,
                            ResourceHelper.stringId("unicom_message_80201")));
            finish();
        }
    }

    private void showLoadingState() {
        // Disables the button during loading to block repeated taps; handleAuthResult re-enables
        // it.
        findViewById(ResourceHelper.id("ct_account_login_btn")).setEnabled(false);
        findViewById(ResourceHelper.id("ct_account_login_text")).setVisibility(View.GONE);
        ImageView ivLoading =
                (ImageView) findViewById(ResourceHelper.id("ct_account_login_loading"));
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(
                AnimationUtils.loadAnimation(
                        this, ResourceHelper.animId("ct_account_rotate_anim_iv")));
    }

    private void showPrivacyDialog() {
        // Agreeing in the dialog starts auth as if the privacy box had been ticked.
        new PrivacyDialog(this) {
            @Override
            void onAgree() {
                startAuth();
            }

            @Override
            void onOpen4399Protocol() {
                showProtocolDialog(ResourceHelper.stringId("m4399_login_privacy_protocol_4399"));
            }

            @Override
            void onOpenUnicomProtocol() {
                showProtocolDialog(ResourceHelper.stringId("m4399_login_privacy_protocol_unicom"));
            }
        }.show();
    }

    /**
     * Null-safe because a custom layout may omit this view.
     */
    private boolean isOtherLoginWayVisible() {
        View otherView = findViewById(ResourceHelper.id("ct_account_other_login_way"));
        return otherView != null && otherView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void finish() {
        super.finish();

        // Exit transitions come from the provider's config, which readIntentExtras set.
        overridePendingTransition(uiConfig.getFinishEnterAnim(), uiConfig.getFinishExitAnim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is applied before the layout is set.
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        // Must run before setContentView, because the layout id comes from the config read here.
        readIntentExtras();
        setContentView(uiConfig.getLayoutId());
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here reports the cancel and closes the screen, so the default
        // back handling is not reached from this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyCancelled();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = intent.getStringExtra(KEY_DESENSITISED_PHONE_NO);
            accessCode = intent.getStringExtra(KEY_DESENSITISED_ACCESS_CODE);
        }
        // Covers both a missing extra and an empty one.
        if (TextUtils.isEmpty(phoneNo)) {
            phoneNo =
                    ResourceHelper.getString(
                            ResourceHelper.stringId("ct_account_label_desensitise_phone_no_default"));
        }

        // The current provider must be a WoAuthProvider; its config and callback are the ones
        // prepared in startWoLoginActivity.
        WoAuthProvider provider = (WoAuthProvider) OperateManager.getInstance().getProvider();
        uiConfig = provider.getLoginConfig();
        callback = provider.getLoginCallback();
    }

    private void initViews() {
        setClickAction(
                ResourceHelper.id("ct_account_nav_return"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyCancelled();
                        finish();
                    }
                });
        setClickAction(
                ResourceHelper.id("ct_account_other_login_way"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToOtherLoginWay();
                    }
                });

        // Setup default logo
        ImageView logoView = (ImageView) findViewById(ResourceHelper.id("ct_account_app_logo"));
        // Logo priority: the config's resource id, then whatever the layout already shows, then
        // the operator's default logo.
        if (uiConfig.getLogoResId() != 0) {
            logoView.setImageResource(uiConfig.getLogoResId());
        } else if (logoView.getDrawable() == null) {
            logoView.setImageResource(OperatorType.current().getLogoResId());
        }

        // Show phone number
        TextView phoneNumberView = (TextView) findViewById(ResourceHelper.id("ct_account_insensitive_phone"));
        // Shows the masked number or the default label chosen in readIntentExtras.
        phoneNumberView.setText(phoneNo);

        // Provider
        TextView providerView = (TextView) findViewById(ResourceHelper.id("ct_account_brand_view"));
        providerView.setText(ResourceHelper.getString(ResourceHelper.stringId("unicom_label_service_provider")));

        setClickAction(
                ResourceHelper.id("ct_account_login_btn"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox protocolBox =
                                (CheckBox)
                                        findViewById(
                                                ResourceHelper.id(
                                                        "ct_auth_privacy_checkbox"));
                        // A ticked box skips the privacy dialog and goes straight to auth.
                        if (protocolBox.isChecked()) {
                            startAuth();
                        } else {
                            showPrivacyDialog();
                        }
                    }
                });

        // Bind format privacy
        TextView protocolView = (TextView) findViewById(ResourceHelper.id("ct_auth_privacy_text"));
        LinkTextHelper helper = new LinkTextHelper(protocolView);
        String unicomName = ResourceHelper.getString(ResourceHelper.stringId("unicom_link_privacy_name"));
        // The operator name is formatted into the prompt and then made clickable. Only its first
        // occurrence in the formatted text becomes a link.
        helper.setLinkText(
                getString(ResourceHelper.stringId("al_formatter_privacy_prompt"), unicomName),
                LinkTextHelper.createLink(
                        unicomName,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProtocolDialog(
                                        ResourceHelper.stringId(
                                                "m4399_login_privacy_protocol_unicom"));
                            }
                        })
        );

        TextView otherLoginView =
                (TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_other_login"));
        TextView accountLoginView =
                (TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_account_login"));

        // An empty button name hides its text view.
        OperateSession.Buttons session = OperateSession.getInstance().buttons;
        otherLoginView.setText(session.firstName);
        otherLoginView.setVisibility(
                TextUtils.isEmpty(session.firstName) ? View.GONE : View.VISIBLE);
        accountLoginView.setText(session.secondName);
        accountLoginView.setVisibility(
                TextUtils.isEmpty(session.secondName) ? View.GONE : View.VISIBLE);

        // The divider shows only when both buttons are visible.
        findViewById(ResourceHelper.id("m4399_ope_id_line")).setVisibility(
                otherLoginView.getVisibility() == View.VISIBLE
                        && accountLoginView.getVisibility() == View.VISIBLE
                        ? View.VISIBLE
                        : View.GONE);

        // User custom widgets
        bindClicks(uiConfig.getClickSpecs());
    }

    /**
     * Reports cancellation as 80200 but leaves finishing to the caller.
     */
    private void notifyCancelled() {
        if (callback != null) {
            callback.onResult(
                    new CallbackResult<>(
                            80200,
                            false,
                            ResourceHelper.stringId("unicom_message_80200")));
        }
    }

    /**
     * Applied last in initView, so custom listeners replace any set above on the same ids.
     */
    private void bindClicks(LoginViewConfig.ViewClickSpec... specs) {
        // Null or empty specs bind nothing.
        if (specs == null || specs.length <= 0) {
            return;
        }

        for (LoginViewConfig.ViewClickSpec spec : specs) {
            // Ids not found in this layout are skipped.
            View target = findViewById(spec.id);
            if (target != null) {
                target.setOnClickListener(spec.listener);
            }
        }
    }

    /**
     * Opens the protocol text named by the string id in a full-screen HTML dialog with the privacy
     * title.
     */
    private void showProtocolDialog(int protocolId) {
        new HtmlFullScreenDialog(
                this,
                ResourceHelper.getString(protocolId),
                new AbsDialog.Options()
                        .title(ResourceHelper.stringId("ct_account_title_privacy_activity")))
                .show();
    }

    private void startAuth() {
        // Show loading state.
        showLoadingState();

        // No further auth step runs here: the result is the constant SUCCESS, so the flow
        // continues with the access code from the intent.
        handleAuthResult(CallbackResult.SUCCESS);
    }

    private void handleAuthResult(CallbackResult<Void> result) {
        // Restores the button from the loading state before reporting, so the screen is usable
        // again if it stays open.
        View loginBtn = findViewById(ResourceHelper.id("ct_account_login_btn"));
        loginBtn.setEnabled(true);

        View loginText = findViewById(ResourceHelper.id("ct_account_login_text"));
        loginText.setVisibility(View.VISIBLE);

        ImageView loginLoading =
                (ImageView) findViewById(ResourceHelper.id("ct_account_login_loading"));
        loginLoading.clearAnimation();
        loginLoading.setVisibility(View.GONE);

        long code = result.getCode();
        // Without a callback, only a toast is shown and no result is delivered.
        if (callback == null) {
            Toast.makeText(this, ResourceHelper.stringId("m4399_login_error_no_login_listener"), Toast.LENGTH_SHORT)
                    .show();
        } else if (code == CODE_SUCCESS) {
            // On success, the access code is delivered as the data, and the provider stores it as
            // its token.
            callback.onResult(
                    new CallbackResult<>(result.getCode(), true, "success", accessCode));
        } else {
            // On failure, the data is "" with the original code and message.
            callback.onResult(
                    new CallbackResult<>(result.getCode(), false, result.getMessage(), ""));
        }

        // Finish activity.
        if (code == CODE_SUCCESS) {
            // Success closes the screen. The other branch closes it for 80201, 80200, or when no
            // alternative login is configured or visible. For example, code 1 with
            // isOtherWayNeeded false but the other-way view visible keeps the screen open.
            finish();
        } else if (code == CODE_OTHER_LOGIN
                || code == 80200L
                || !(uiConfig.isOtherWayNeeded() || isOtherLoginWayVisible())) {
            finish();
        }
    }

    /**
     * Forces the view clickable and focusable so layouts that omit those attributes still respond
     * to taps.
     */
    private void setClickAction(int resId, View.OnClickListener listener) {
        View view = findViewById(resId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }
}
