/*
 * Builds the personal-settings dialog from a UserSetting that UserSettingLoader has already
 * fetched. initViews sets up the navigation bar and binds six rows: phone, password, identity
 * card, protocol, logout and account cancellation. It also fills in the SDK version text. The
 * server-driven rows go through bindItem for label, status and enabled state, and act on their
 * action value: "url" opens a page and "toast" shows a message. After a phone binding or identity
 * flow succeeds, the settings are fetched again into the settings field and only that row is
 * re-bound.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.EventReport;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.app.ProgressDialog;

public class PersonalSettingDialog extends UserCenterBaseDialog {
    /**
     * Not final because the refresh callbacks replace it with newly fetched settings before
     * re-binding a row.
     */
    private UserSettingLoader.UserSetting settings;

    public PersonalSettingDialog(Activity activity, UserSettingLoader.UserSetting userSetting) {
        super(activity,
                new AbsDialog.Options().layout(ResourceHelper.layoutId("m4399_ope_uc_setting_dialog")));
        setOwnerActivity(activity);
        this.settings = userSetting;
    }

    @Override
    protected void initData() {
        // nothing to do
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 导航栏
        new NavigationBar(findViewById(ResourceHelper.id("m4399_ope_id_ll_container")))
                .setTitle(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_uc_title")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                })
                .addTools(ResourceHelper.layoutId("m4399_ope_extension_nav_tools_single_text"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tool button broadcasts close, which dismisses every open
                                // user-center dialog. Back dismisses only this one.
                                goBack();
                            }
                        });
        // 其他按钮
        bindBindPhoneItem();
        // The password and logout rows use fixed labels and stay visible. The other four rows
        // follow the server settings.
        bindChangePasswordItem();
        bindIdCardItem();
        bindProtocolItem();
        bindLogoutItem();
        bindCancelAccountItem();
        ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_version"))).setText(
                ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_vip_info_version"),
                        new Object[]{OperateSession.getSdkVersion()}));
    }

    /**
     * Safe to call again after a refresh. It rewrites the label, prompt, visibility and click
     * listener.
     */
    private void bindIdCardItem() {
        // The item is captured by the listener. A later re-bind installs a new listener holding
        // the refreshed item, so stale clicks are replaced.
        final UserSettingLoader.UserSettingItem item = settings.idCard;
        ViewGroup idCardLayout = findViewById(ResourceHelper.id("m4399_ope_id_ll_id_card"));
        bindItem(idCardLayout, item);
        idCardLayout.setVisibility(settings.idCardHidden ? View.GONE : View.VISIBLE);
        idCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(25);
                if ("url".equals(item.action)) {
                    // Starts from the configured orientation, and a marker in the URL overrides
                    // it. Example: ".../a?x=1&bindIdCardFragmentOrientation=landscape" opens
                    // ".../a?x=1" in landscape. A marker that follows '?' instead of '&' is not
                    // matched and stays in the URL.
                    int orientation = OperateCenter.getInstance().getConfig().getOrientation();
                    String itemUrl = item.url;
                    if (itemUrl.contains("&bindIdCardFragmentOrientation=landscape")) {
                        itemUrl = itemUrl.replace("&bindIdCardFragmentOrientation=landscape", "");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else if (itemUrl.contains("&bindIdCardFragmentOrientation=portrait")) {
                        itemUrl = itemUrl.replace("&bindIdCardFragmentOrientation=portrait", "");
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    // landscape=false always selects the translucent theme in BindIdCardFragment,
                    // whatever orientation is passed.
                    BindIdCardFragment.open(getOwnerActivity(), false, orientation,
                            item.urlTitle,
                            itemUrl, new Callback<Void>() {
                                @Override
                                public void onResult(CallbackResult<Void> ret) {
                                    // Called after BindIdCardFragment has refreshed the account.
                                    // Only the identity-card row is rebuilt from the new settings.
                                    UserSettingLoader.fetchUserSetting(getOwnerActivity(), new Callback<UserSettingLoader.UserSetting>() {
                                        @Override
                                        public void onResult(CallbackResult<UserSettingLoader.UserSetting> ret) {
                                            settings = ret.getData();
                                            bindIdCardItem();
                                        }
                                    });
                                }
                            });

                } else if ("toast".equals(item.action)) {
                    // Other actions, such as "disable", do nothing on click.
                    ToastHelper.show(item.toast);
                }
            }
        });
    }

    private void bindChangePasswordItem() {
        bindTitledItem(ResourceHelper.id("m4399_ope_id_ll_center_pwd"),
                ResourceHelper.stringId("m4399_ope_uc_action_change_pwd"));
        // Password changes open directly, with no authorization check first;
        // ChangePasswordDialog.open fetches its own URL.
        setOnClickListener(ResourceHelper.id("m4399_ope_id_ll_center_pwd"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(23);
                ChangePasswordDialog.open(getOwnerActivity());
            }
        });
    }

    private void bindBindPhoneItem() {
        ViewGroup phoneLayout = findViewById(ResourceHelper.id("m4399_ope_id_ll_bind_phone"));

        final UserSettingLoader.UserSettingItem item = settings.phone;
        bindItem(phoneLayout, item);
        phoneLayout.setVisibility(settings.phoneHidden ? View.GONE : View.VISIBLE);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(22);
                if ("url".equals(item.action)) {
                    // The loading dialog covers the authorization request and is dismissed before
                    // either branch runs.
                    final ProgressDialog dialog = new ProgressDialog(getOwnerActivity(),
                            ResourceHelper.stringId("m4399_ope_loading"));
                    dialog.show();

                    OauthStateRequest.requestOauth(new Callback<OauthModel>() {
                        @Override
                        public void onResult(CallbackResult<OauthModel> result) {
                            dialog.dismiss();
                            OauthModel oauthModel = result.getData();
                            if (oauthModel != null && oauthModel.isSuccess() || oauthModel != null && oauthModel.isLoggedIn()) {
                                new BindPhoneDialog(getOwnerActivity(), item.url, new Callback<Void>() {
                                    @Override
                                    public void onResult(CallbackResult<Void> ret) {
                                        UserSettingLoader.fetchUserSetting(getOwnerActivity(), new Callback<UserSettingLoader.UserSetting>() {
                                            @Override
                                            public void onResult(CallbackResult<UserSettingLoader.UserSetting> ret) {
                                                // fetchUserSetting calls back only on success, so
                                                // the data here is the parsed reply.
                                                settings = ret.getData();
                                                bindBindPhoneItem();
                                            }
                                        });
                                    }
                                }).show();
                            } else {
                                AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(), result.getCode(),
                                        result.getMessage());
                            }
                        }
                    });
                } else if ("toast".equals(item.action)) {
                    ToastHelper.show(item.toast);
                }
            }
        });
    }

    private void bindCancelAccountItem() {
        final UserSettingLoader.UserSettingItem item = settings.cancel;
        ViewGroup cancelLayout = findViewById(ResourceHelper.id("m4399_ope_id_ll_cancel_account"));
        bindItem(cancelLayout, item);
        cancelLayout.setVisibility(settings.cancelHidden ? View.GONE : View.VISIBLE);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(63);
                // Unlike the phone row, authorization is checked before the action is examined and
                // without a loading dialog. Even the toast action needs a successful check.
                OauthStateRequest.requestOauth(new Callback<OauthModel>() {
                    @Override
                    public void onResult(CallbackResult<OauthModel> result) {
                        OauthModel oauthModel = result.getData();
                        if ((oauthModel != null && oauthModel.isSuccess()) ||
                                (oauthModel != null && oauthModel.isLoggedIn())) {
                            if ("url".equals(item.action)) {
                                new CancelAccountHtmlDialog(getOwnerActivity(),
                                        item.url).show();
                            } else if ("toast".equals(item.action)) {
                                ToastHelper.show(item.toast);
                            }
                        }else {
                            AccountHelper.handleCodeError(OperateSession.getInstance().getActivity(), result.getCode(),
                                    result.getMessage());
                        }
                    }
                });
            }
        });
    }

    private void bindProtocolItem() {
        final UserSettingLoader.UserSettingItem item = settings.protocol;
        ViewGroup protocolLayout = findViewById(ResourceHelper.id("m4399_ope_id_ll_protocol"));
        bindItem(protocolLayout, item);
        protocolLayout.setVisibility(settings.protocolHidden ? View.GONE : View.VISIBLE);
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(40);
                if ("url".equals(item.action)) {
                    // The protocol page needs no authorization check and opens with the
                    // server-given title.
                    new UserCenterHtmlDialog(getOwnerActivity(),
                            item.urlTitle, item.url).show();
                } else if ("toast".equals(item.action)) {
                    ToastHelper.show(item.toast);
                }
            }
        });
    }

    private void bindLogoutItem() {
        setOnClickListener(ResourceHelper.id("m4399_ope_id_btn_logout_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReport.onEvent(24);
                new ConfirmDialog(
                        getOwnerActivity(),
                        new AbsDialog.Options()
                                .positive(ResourceHelper.stringId("m4399_ope_uc_action_logout"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();

                                                // After confirmation, the close broadcast dismisses
                                                // the user-center dialogs and then login is
                                                // re-enabled. Cancel only dismisses the
                                                // confirmation.
                                                goBack();
                                                AccountHelper.setLoginEnabled(true);
                                            }
                                        })
                                .message(ResourceHelper.stringId("m4399_ope_uc_logout_warning_msg"))
                                .negative(ResourceHelper.stringId("m4399_action_cancel"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        })).show();
            }
        });
    }


    /**
     * Sets a fixed label from a string resource on the row's setting text view. The row is
     * returned.
     */
    private ViewGroup bindTitledItem(int layoutId, int labelId) {
        ViewGroup items = findViewById(layoutId);
        ((TextView) items.findViewById(ResourceHelper.id("m4399_ope_id_user_center_setting")))
                .setText(labelId);
        return items;
    }

    /**
     * The status prompt is hidden when statusLabel is empty, and its text is rendered as HTML. The
     * action "disable" hides the arrow and disables the row, so its click listener does not fire.
     */
    private void bindItem(ViewGroup items, UserSettingLoader.UserSettingItem item) {
        ((TextView) items.findViewById(ResourceHelper.id("m4399_ope_id_user_center_setting")))
                .setText(item.label);
        TextView prompt = items.findViewById(ResourceHelper.id("m4399_ope_id_user_setting_prompt"));
        prompt.setVisibility(TextUtils.isEmpty(item.statusLabel) ? View.GONE : View.VISIBLE);
        prompt.setText(Html.fromHtml(item.statusLabel));
        boolean disabled = "disable".equals(item.action);
        items.findViewById(ResourceHelper.id("m4399_ope_id_user_arrow"))
                .setVisibility(disabled ? View.GONE : View.VISIBLE);
        items.setEnabled(!disabled);
    }
}
