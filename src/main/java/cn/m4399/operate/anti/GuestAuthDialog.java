/*
 * Identity-verification dialog that collects a name and an ID number and submits them through
 * AuthRequest. A failure message is shown as a warning, and a success notifies the optional result
 * callback and shows a toast. onCreate runs on first show and reads the close and account
 * listeners and the result callback, so the setters must be called before show. Labels with links
 * route through onResult to JumpRouter, while the foreign and feedback links open full-screen web
 * pages. Visibility of each row is derived from whether the entity's texts are empty.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.GuestAuthInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.SimpleTextWatcher;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class GuestAuthDialog extends CloseDialog implements View.OnClickListener, Callback<String> {
    private final GuestAuthInfo entity;
    /**
     * Snapshot taken in onCreate; a callback set after the first show changes neither the account
     * button choice nor success notification.
     */
    private boolean hasResultCallback;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener accountClickListener;
    /**
     * Receives only touch-down events that reach the dialog itself.
     */
    private TouchObserver touchListener;

    private TextView commitButton;
    private ImageView warnIcon;
    private AlignTextView warnTipView;
    private EditText nameInput;
    private EditText identifyInput;
    private Callback<Void> resultCallback;

    /**
     * The owner activity is set so the click handlers can use getOwnerActivity.
     */
    GuestAuthDialog(Activity activity, GuestAuthInfo entity) {
        super(activity, new AbsDialog.Options()
                .layout(ResourceHelper.layoutId("m4399_ope_auth_dialog"))
                .width(ResourceHelper.dimenId("m4399_ope_aga_guest_auth_w")));
        setOwnerActivity(activity);
        this.entity = entity;
    }

    @Override
    public void onClick(View view) {
        // The current input texts are submitted, and this dialog serves as the label-click
        // callback. On success the dialog is not dismissed here. On failure with an empty message
        // the previous warning stays.
        if (view.getId() == ResourceHelper.id("m4399_ope_id_tv_commit")) {
            AuthRequest.submit(getOwnerActivity(), nameInput.getText().toString(),
                    identifyInput.getText().toString(), this, null, new Callback<AuthRequest.Result>() {
                        @Override
                        public void onResult(CallbackResult<AuthRequest.Result> result) {
                            if (result.isSuccess()) {
                                if (hasResultCallback) {
                                    resultCallback.onResult(CallbackResult.SUCCESS);
                                }
                                ToastHelper.show(result.message());
                                return;
                            }
                            if (!TextUtils.isEmpty(result.message())) {
                                warnTipView.setContent(result.message(),
                                        ResourceHelper.getColor("m4399_ope_color_ff5b45"),
                                        2, 12);
                                // Same visibility rule as in bindViews: the warning row shows if
                                // either the icon or the text is visible.
                                findViewById(ResourceHelper.id("m4399_ope_id_ll_warn_tip"))
                                        .setVisibility((warnIcon.getVisibility() == View.VISIBLE ||
                                                warnTipView.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
        } else if (view.getId() == ResourceHelper.id("m4399_ope_id_atv_foreign")) {
            UserInfo user = OperateSession.getInstance().getUser();
            // The link's format placeholders are filled with the uid, access token and game key,
            // in that order.
            HtmlFullScreenFragment54.builder().fragment(ForeignFragment.class)
                    .setNavigation(1)
                    .url(String.format(entity.foreignLink.url, user.uid, user.accessToken, OperateCenter.getInstance().getConfig().getGameKey()))
                    .start(getOwnerActivity(), OperateActivity.class);
        } else if (view.getId() == ResourceHelper.id("m4399_ope_id_atv_link")) {
            // For feedback links matching that path, the udid, uid and token are appended with
            // '&'; a null URL is passed on unchanged.
            String uc = entity.ucLink.url;
            if (uc != null && uc.contains("my.platform.example/feedback/")) {
                uc += "&udid=" + OperateSession.getInstance().getUdId()
                        + "&uid=" + OperateSession.getInstance().getUser().uid
                        + "&accessToken=" + OperateSession.getInstance().getUser().accessToken;
            }
            HtmlFullScreenFragment54.builder().fragment(UCFragment.class)
                    .setNavigation(1)
                    .url(uc)
                    .start(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Must run before bindViews, which picks the account button config from this flag.
        hasResultCallback = resultCallback != null;
        ImageView closeButton = findViewById(ResourceHelper.id("m4399_ope_id_iv_close"));
        LinearLayout accountLayout =
                findViewById(ResourceHelper.id("m4399_ope_id_ll_account"));
        TextView accountButton =
                findViewById(ResourceHelper.id("m4399_ope_id_tv_account"));
        AlignTextView titleView = findViewById(ResourceHelper.id("m4399_ope_id_atv_title"));
        warnTipView = findViewById(ResourceHelper.id("m4399_ope_id_atv_warn_tip"));
        TextView nameText = findViewById(ResourceHelper.id("m4399_ope_id_tv_name"));
        TextView identifyText = findViewById(ResourceHelper.id("m4399_ope_id_tv_identify"));
        AlignTextView txtTip = findViewById(ResourceHelper.id("m4399_ope_id_atv_tip"));
        AlignTextView txtForeign =
                findViewById(ResourceHelper.id("m4399_ope_id_atv_foreign"));
        AlignTextView txtLink = findViewById(ResourceHelper.id("m4399_ope_id_atv_link"));
        commitButton =
                findViewById(ResourceHelper.id("m4399_ope_id_tv_commit"));
        nameInput =
                findViewById(ResourceHelper.id("m4399_ope_id_edt_name"));
        identifyInput =
                findViewById(ResourceHelper.id("m4399_ope_id_edt_identify"));
        AlignTextView destroyText =
                findViewById(ResourceHelper.id("m4399_ope_id_atv_destroy"));

        bindViews(closeButton, accountLayout, accountButton, titleView, warnTipView,
                nameText, identifyText, txtTip, txtForeign, txtLink, destroyText);

        bindClickListeners(closeButton, accountLayout, titleView, warnTipView,
                txtTip, txtLink, txtForeign, destroyText);

        // Android expects dimAmount from 0 (no dim) to 1 (fully dark).
        setDimAmount(entity.dimAmount);
    }

    /**
     * Dialog.onTouchEvent gets touches no view handled; the default result is returned unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private void bindViews(ImageView closeButton, LinearLayout accountLayout,
                           TextView accountButton, AlignTextView titleView, AlignTextView warnTipView,
                           TextView nameText, TextView identifyText, AlignTextView txtTip,
                           AlignTextView txtForeign, AlignTextView txtLink, AlignTextView destroyText) {
        // The close icon shows only when the close button has an action.
        closeButton.setVisibility(TextUtils.isEmpty(entity.closeButton.action) ? View.GONE : View.VISIBLE);

        // With a result callback, the alternate account button config is used. INVISIBLE below
        // keeps the row's space when hidden.
        GuestAuthInfo.Button btn = hasResultCallback ? entity.resultAccountButton : entity.accountButton;
        accountLayout.setVisibility(btn.visible ? View.VISIBLE : View.INVISIBLE);
        accountButton.setText(btn.text);

        titleView.setContent(entity.title,
                ResourceHelper.getColor("m4399_ope_color_333333"),
                3, 15);
        warnIcon = findViewById(ResourceHelper.id("m4399_ope_id_iv_warn_tip"));
        warnTipView.setContent(entity.warnTip,
                ResourceHelper.getColor("m4399_ope_color_ff5b45"),
                2, 12);
        // Only the value 1 shows the warning icon.
        warnIcon.setVisibility(entity.warnIcon == 1 ? View.VISIBLE : View.GONE);
        findViewById(ResourceHelper.id("m4399_ope_id_ll_warn_tip"))
                .setVisibility((warnIcon.getVisibility() == View.VISIBLE ||
                        warnTipView.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

        setTextOrHide(nameText, entity.nameLabel);
        setTextOrHide(identifyText, entity.identifyLabel);

        // An input follows its label, so an empty label hides both.
        nameInput.setVisibility(nameText.getVisibility());
        identifyInput.setVisibility(identifyText.getVisibility());

        nameInput.setHint(entity.nameHint);
        identifyInput.setHint(entity.identifyHint);
        txtTip.setContent(entity.tip,
                ResourceHelper.getColor("m4399_ope_color_bbbbbb"),
                2, 13);
        txtForeign.setContent(entity.foreignLink.title,
                ResourceHelper.getColor("m4399_ope_color_primary"),
                2, 13);
        txtLink.setContent(entity.ucLink.title,
                ResourceHelper.getColor("m4399_ope_color_primary"),
                2, 13);
        // The separator shows only when both links are visible, and the link row when either is.
        findViewById(ResourceHelper.id("m4399_ope_id_view_line"))
                .setVisibility(txtForeign.getVisibility() == View.VISIBLE &&
                        txtLink.getVisibility() == View.VISIBLE ?
                        View.VISIBLE : View.GONE);
        findViewById(ResourceHelper.id("m4399_ope_id_ll_link"))
                .setVisibility(txtForeign.getVisibility() == View.VISIBLE ||
                        txtLink.getVisibility() == View.VISIBLE ?
                        View.VISIBLE : View.GONE);
        setTextOrHide(commitButton, entity.commitButton.text);
        destroyText.setContent(entity.destroyTip.text,
                ResourceHelper.getColor("m4399_ope_color_bbbbbb"),
                2, 11);
    }

    GuestAuthDialog setAccountClickListener(View.OnClickListener listener) {
        this.accountClickListener = listener;
        return this;
    }

    /**
     * Null or empty text hides the view and leaves its old text in place.
     */
    private void setTextOrHide(TextView view, String s) {
        if (TextUtils.isEmpty(s)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(s);
        }
    }

    /**
     * A listener not set before show is bound as null, leaving that view with no click action.
     */
    private void bindClickListeners(ImageView closeButton, LinearLayout accountLayout,
                                    AlignTextView titleView, AlignTextView warnTipView,
                                    AlignTextView txtTip, AlignTextView txtLink,
                                    AlignTextView txtForeign,
                                    AlignTextView destroyText) {
        closeButton.setOnClickListener(closeClickListener);
        accountLayout.setOnClickListener(accountClickListener);
        SimpleTextWatcher watcher =
                new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        // Re-checked after every edit of either field. Example: name "A" with an
                        // empty ID keeps commit disabled.
                        commitButton.setEnabled(!TextUtils.isEmpty(nameInput.getText()) &&
                                !TextUtils.isEmpty(identifyInput.getText()));
                    }
                };
        nameInput.addTextChangedListener(watcher);
        identifyInput.addTextChangedListener(watcher);
        txtLink.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        txtForeign.setOnClickListener(this);

        // Link taps inside these labels all arrive at onResult.
        titleView.setOnALabelClick(this);
        warnTipView.setOnALabelClick(this);
        txtTip.setOnALabelClick(this);
        txtLink.setOnALabelClick(this);
        txtForeign.setOnALabelClick(this);
        destroyText.setOnALabelClick(this);
    }

    /**
     * The window's attributes are changed and set back, which applies the new dim.
     */
    private void setDimAmount(float dimAmount) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = dimAmount;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Must be called before the first show; the same applies to the other setters.
     */
    GuestAuthDialog setCloseListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
        return this;
    }

    GuestAuthDialog setTouchListener(TouchObserver touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    void setResultCallback(Callback<Void> callback) {
        resultCallback = callback;
    }

    @Override
    public void onResult(CallbackResult<String> result) {
        // Hands the tapped label's data to JumpRouter with this dialog.
        JumpRouter.handleJump(getOwnerActivity(), this, result.data());
    }
}
