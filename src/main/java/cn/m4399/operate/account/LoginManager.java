/*
 * Drives login, switch-account and quick login for a single shared instance. Each entry point
 * records the activity, request code and result callback in fields that later steps read. It then
 * asks the oauth API and, depending on the game-box config and the quick-login preference, opens
 * the game box, the quick-login page or a validated login web page. Results come back through
 * onOauthResult or handleOauthModel into onLoginResult, which saves the user and may run the login
 * checker before finishLogin. Every outcome funnels into notifyLoginResult, which maps the code,
 * fires the stored callback once, clears it, and notifies observers.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.OneKeyEnter;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.User;
import cn.m4399.operate.AuthFailure;
import cn.m4399.operate.account.notice.NoticeController;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.GameBoxPrompt;
import cn.m4399.operate.LoginCheckResult;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.ViewInflater;
import cn.m4399.operate.LoginState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

/** 登录与切换账号 */
class LoginManager extends Observable {
    private static final String LABEL_INDEX_URL =
            "https://m.sdk-api.example/openapiv2/label-index.html";
    /**
     * Preference key. When it has never been written, quick login counts as enabled.
     */
    private static final String KEY_USE_QUICK_LOGIN = "Login.KEY_USE_QUICK_LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * The successful result saved by onLoginResult. finishLogin later hands it to the callback,
     * possibly after an asynchronous login check.
     */
    private CallbackResult<UserInfo> lastResult;
    /**
     * One-shot: notifyLoginResult nulls it after use, so a later result only logs a warning.
     */
    private Callback<UserInfo> resultCallback;
    /**
     * Codes 20 to 24 mark a switch-account flow. They decide whether the previous user is logged
     * out, which action openLoginWeb sends, and whether the switch listener fires.
     */
    private int requestCode;
    private int titleResId;
    /**
     * Set by notifyLoginResult so that finishLogin becomes a no-op once a result has been
     * delivered. Each entry point resets it.
     */
    private boolean callbackDelivered;
    /**
     * Held weakly so a pending network callback does not keep the activity alive. handleOauthModel
     * checks that it is still alive.
     */
    private WeakReference<Activity> activityRef;

    static LoginManager getInstance() {
        return INSTANCE;
    }

    boolean isQuickLoginEnabled() {
        return PrefsHelper.getBoolean(KEY_USE_QUICK_LOGIN, true);
    }

    // 保存用户后，按需先做登录检查再结束登录
    private void onLoginResult(CallbackResult<UserInfo> result) {
        // Failures skip saving and checking and go straight to the callback.
        if (!result.isSuccess()) {
            notifyLoginResult(result);
            return;
        }
        UserInfo user = result.getData();
        lastResult = result;
        // A switch logs the previous user out before the new one is saved in its place.
        if (requestCode >= 20 && requestCode <= 24) {
            // The session user is logged out with forceLogout false: the server is told and the
            // store cleared, but AccountHelper.logout is not called.
            LogoutHelper.logoutUser(OperateSession.getInstance().getUser(), false);
        }
        saveUserSession(user);
        int type = user.authType;
        // The check is skipped only for auth type 3 or 4 with authStatus 1. For example, type 3
        // with status 0, or type 5 with status 1, both go through the checker.
        if (type != 3 && type != 4 || user.authStatus != 1) {
            OperateSession.getInstance().loginChecker().setPassed(false);
            OperateSession.getInstance().loginChecker().check(user, new Callback<LoginCheckResult>() {
                @Override
                public void onResult(CallbackResult<LoginCheckResult> r) {
                    // A blocked check only shows its message. finishLogin is not called, so the
                    // caller's callback stays pending.
                    if (CheckOutcome.isBlocked(r)) {
                        ToastHelper.show(r.getMessage());
                    } else if (CheckOutcome.isPassed(r)) {
                        finishLogin();
                    }
                }
            });
        } else {
            // finishLogin runs before the checker is marked passed.
            finishLogin();
            OperateSession.getInstance().loginChecker().setPassed(true);
        }
    }

    /**
     * 切换账号。
     */
    void switchAccount(final Activity activity,
                       int requestCode,
                       Callback<UserInfo> callback) {
        callbackDelivered = false;
        activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
        this.titleResId = ResourceHelper.stringId("m4399_ope_account_switch");
        this.resultCallback = callback;
        // When the game box is required and not installed, a prompt is shown and the callback gets
        // the failure.
        if (OperateSession.getInstance().getConfig().gameBox.required) {
            if (ActivityHelper.hasGameBox()) {
                startOauthFragment(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                GameBoxPrompt.show(activity, ResourceHelper.stringId("m4399_ope_index_switch_account_msg"));
                notifyLoginResult(new CallbackResult<>(CallbackResult.FAILURE, new UserInfo()));
            }
        } else {
            if (ActivityHelper.hasGameBox() && OperateSession.getInstance().getConfig().gameBox.preferred) {
                startOauthFragment(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                // The progress dialog is shown only on this path. Every branch below ends by
                // dismissing it, directly or through the helpers it is handed to.
                final Dialog dialog = ProgressDialog.show(activity,
                                                                  ResourceHelper.stringId("m4399_ope_loading"));
                final LoginApi loginApi = new LoginApi();
                // Unlike login, no state is sent and the model's own success code is not checked;
                // the flow goes straight to quick login or the web page.
                loginApi.requestOauthLogin(false, new Callback<OauthModel>() {
                    // oauth 接口的回调
                    @Override
                    public void onResult(CallbackResult<OauthModel> r) {
                        if (r.isSuccess()) {
                            OauthModel authModel = r.getData();
                            if (isQuickLoginEnabled()) performVerify(activity, dialog, loginApi, authModel);
                            else  validateLoginUrls(activity,
                                       dialog,
                                       authModel.webMainUrl,
                                       authModel.webBackupUrl,
                                       loginApi);
                        } else {
                            // The failed oauth result is rewrapped as a UserInfo result for
                            // notifyLoginResult.
                            notifyLoginResult(new CallbackResult<>(r));
                            dismissDialogSafely(activity, dialog);
                        }
                    }
                });
            }
        }
    }

    private void startOauthFragment(Activity activity, String action) {
        // The game box is reached through a translucent OperateActivity hosting GameBoxFragment,
        // with the action string passed as an extra.
        AbsActivity.with(activity, OperateActivity.class)
                .fragment(GameBoxFragment.class)
                .extra("LoginRelayFragment.KEY_ACTION_OAUTH", action)
                .theme(ResourceHelper.styleId("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    /**
     * Fetches the agreement config for the login window, keyed by the current device and user
     * state.
     */
    void requestLabelIndex(Callback<AgreementConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getUser().state);
        params.put("key", "sdk_login_window");
        RequestBuilder.create()
                .url(LABEL_INDEX_URL)
                .params(params)
                .execute(AgreementConfig.class, callback);
    }

    /**
     * Login first tries oauth with the stored state. Only when the server does not answer 100 or
     * 200 does it fall back to the game box, the quick-login page or the web login, in that order
     * of preference.
     */
    void login(final Activity activity,
               int requestCode,
               Callback<UserInfo> callback) {
        callbackDelivered = false;
        activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
        this.titleResId = ResourceHelper.stringId("m4399_ope_account_login");
        this.resultCallback = callback;
        final Dialog dialog = ProgressDialog.show(activity,
                                                          ResourceHelper.stringId("m4399_ope_loading"));
        // 使用 oauth 登录
        final LoginApi loginApi = new LoginApi();

        loginApi.requestOauthLogin(true, new Callback<OauthModel>() {
            // oauth 接口的回调
            @Override
            public void onResult(CallbackResult<OauthModel> r) {
                if (!r.isSuccess()) {
                    notifyLoginResult(new CallbackResult<>(r));
                    dismissDialogSafely(activity, dialog);
                    return;
                }
                OauthModel oauthModel = r.getData();
                if (oauthModel.isSuccess()) {
                    // 登录成功
                    onOauthResult(new CallbackResult<OauthModel>(20, r.isSuccess(),
                                                                         r.getMessage(), r.getData()));
                    dismissDialogSafely(activity, dialog);
                    return;
                }
                if (OperateSession.getInstance().getConfig().gameBox.required) {
                    if (ActivityHelper.hasGameBox()) {
                        startOauthFragment(activity, "com.m4399.gamecenter.action.OAUTH");
                    } else {
                        GameBoxPrompt.show(activity, ResourceHelper.stringId("m4399_ope_game_box_login"));
                        notifyLoginResult(new CallbackResult<>(CallbackResult.FAILURE, new UserInfo()));
                    }
                    dismissDialogSafely(activity, dialog);
                } else if (ActivityHelper.hasGameBox() &&
                           OperateSession.getInstance().getConfig().gameBox.preferred) {
                    // 启动 oauth 登录页
                    startOauthFragment(activity, "com.m4399.gamecenter.action.OAUTH");
                    dismissDialogSafely(activity, dialog);
                } else {
                    // The dialog stays up here. performVerify's chain or validateLoginUrls
                    // dismisses it once its own request completes.
                    if (isQuickLoginEnabled()) {
                        performVerify(activity, dialog, loginApi, oauthModel);
                    } else {
                        validateLoginUrls(activity, dialog, oauthModel.webMainUrl,
                                oauthModel.webBackupUrl, loginApi);
                    }
                }
            }
        });
    }

    /**
     * A missing model or an invalid user clears the stored session without a forced logout and
     * reports a result with an empty UserInfo.
     */
    void onOauthResult(final CallbackResult<OauthModel> result) {
        OauthModel oauthModel = result.getData();
        if (oauthModel == null || !oauthModel.user.isValid()) {
            LogoutHelper.logoutUser(OperateSession.getInstance().getUser(), false);
            notifyLoginResult(new CallbackResult<>(result, new UserInfo()));
            return;
        }
        handleOauthModel(oauthModel);
    }

    /**
     * Clears the delivered flag again, then lets the quick-login page prepare. OauthStepCallback
     * decides between showing that page and falling back to the web login.
     */
    private void performVerify(final Activity activity, final Dialog dialog,
                               final LoginApi loginApi, final OauthModel oauthModel) {
        callbackDelivered = false;
        final QuickLoginPage verifier = new QuickLoginPage();
        verifier.prepare(new OauthStepCallback(this, verifier, activity, oauthModel, dialog, loginApi));
    }

    void finishLogin() {
        if (callbackDelivered) {
            return;
        }
        UserInfo user = OperateSession.getInstance().getUser();
        // Login state is published before the callback so listeners and the caller see the new
        // user.
        LoginState.update(user.isValid(), user.toUser());
        // These request codes mark a switch-account flow (the previous user was logged out in
        // onLoginResult). The listener's boolean is true only for code 22.
        if (requestCode == 20 ||
            requestCode == 24 ||
            requestCode == 22 ||
            requestCode == 21 ||
            requestCode == 23) {
            OperateCenter.getInstance()
                    .getOnInitGlobalListener().onSwitchUserAccountFinished(
                    requestCode == 22, user.toUser());
        }
        // Runs before the anti-manager, banner and notices start, so the caller gets its result
        // even if those steps fail later. It also sets callbackDelivered, which blocks a second
        // finishLogin.
        notifyLoginResult(lastResult);
        OperateSession.getInstance().antiManager().start(user);
        showGreetingBanner(user);
        NoticeController.getInstance().setNoticeEnabled(true);
        NoticeController.getInstance().showNoticeIfNeeded();
    }

    void disableQuickLogin() {
        PrefsHelper.putBoolean(KEY_USE_QUICK_LOGIN, false);
    }

    /**
     * Logs in again with an already known user. This path does not set titleResId, and an invalid
     * user is answered straight through the given callback without code mapping or observer
     * notification.
     */
    void quickLogin(final Activity activity, final UserInfo user,
                    int requestCode, Callback<UserInfo> callback) {
        callbackDelivered = false;
        activityRef = new WeakReference<>(activity);
        if (!user.isValid()) {
            CallbackResult<UserInfo> fail = new CallbackResult<>(CallbackResult.FAILURE, user);
            callback.onResult(fail);
            return;
        }
        this.requestCode = requestCode;
        this.resultCallback = callback;
        new LoginApi().requestOauth(user, new Callback<OauthModel>() {
            @Override
            public void onResult(CallbackResult<OauthModel> r) {
                final OauthModel oauthModel = r.getData();
                if (oauthModel == null || !oauthModel.user.isValid()) {
                    // Here the missing model or invalid user leads to a forced logout, unlike
                    // onOauthResult.
                    LogoutHelper.logoutUser(OperateSession.getInstance().getUser(), true);
                    notifyLoginResult(new CallbackResult<>(r, new UserInfo()));
                } else {
                    // The user must accept the auth agreement before the oauth answer is applied.
                    AuthAgreement.requestAgreement(activity, new Callback<Void>() {
                        @Override
                        public void onResult(CallbackResult<Void> r) {
                            if (r.isSuccess()) {
                                handleOauthModel(oauthModel);
                            } else if (r.getCode() == 5) {
                                AuthFailure.handle(OperateSession.getInstance().getActivity());
                            } else {
                                LoginState.update(false, new User());
                                LogoutHelper.logoutUser(oauthModel.user, true);
                            }
                            // Every non-success path above, code 5 included, also reports failure
                            // with an empty UserInfo.
                            if (!r.isSuccess()) {
                                notifyLoginResult(new CallbackResult<>(r, new UserInfo()));
                            }
                        }
                    });
                }
            }
        });
    }

    private void handleOauthModel(final OauthModel model) {
        Activity activity = activityRef.get();
        // If the activity is gone, the result is code 3, a failure, with an empty UserInfo.
        if (!ActivityHelper.isAlive(activity)) {
            notifyLoginResult(new CallbackResult<UserInfo>(3, false,
                                    ResourceHelper.stringId("m4399_error_broken_state"), new UserInfo()));
        } else if (model.needsSyncConfig()) {
            new SyncUiFlow().start(activity, model, new Callback<UserInfo>() {
                @Override
                public void onResult(CallbackResult<UserInfo> r) {
                    onLoginResult(r);
                }
            });
        } else {
            onLoginResult(new CallbackResult<UserInfo>(CallbackResult.SUCCESS, model.user));
        }
    }

    /**
     * The action extra follows the request code: SWITCH_USER for 20 to 24, OAUTH otherwise. For
     * example, request code 22 opens the web page with the switch action.
     */
    final void openLoginWeb(Activity activity, String url) {
        HtmlFragment.builder()
                .fragment(LoginWebFragment.class)
                .title(titleResId)
                .url(url)
                .extra(GameBoxLogin.LOGIN_ACTION, requestCode >= 20 && requestCode <= 24
                        ? "com.m4399.gamecenter.action.SWITCH_USER" : "com.m4399.gamecenter.action.OAUTH")
                .start(activity, OperateActivity.class);
    }

    private void showGreetingBanner(UserInfo user) {
        try {
            final TextView greeting = (TextView) ViewInflater.inflate(ResourceHelper
                                                                                      .layoutId(
                                                                                              "m4399_ope_banner_login_greeting"));
            greeting.setText(user.greeting);
            greeting.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on the first pre-draw pass, so the line
                            // count is checked only once. Returning false cancels that one draw so
                            // it is redone with the new gravity.
                            greeting.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (greeting.getLineCount() > 1) {
                                greeting.setGravity(Gravity.LEFT);
                            }
                            return false;
                        }
                    });

            // The banner width comes from the stored activity's resources. A cleared reference
            // throws and is swallowed by the catch below.
            final BannerWindow banner = BannerWindow.create()
                    .setBannerView(greeting)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setWindowAnimations(android.R.style.Animation_Toast)
                    .setWidth(
                            activityRef.get()
                                    .getResources()
                                    .getDimensionPixelOffset(
                                            ResourceHelper.dimenId("m4399_ope_login_banner_width")))
                    .dismissAfter(1000L);
            // One second after posting, a further dismissal is scheduled three seconds later, in
            // addition to dismissAfter on the builder.
            greeting.postDelayed(new Runnable() {
                @Override
                public void run() {
                    banner.dismissDelayed(3000L);
                }
            }, 1000L);
        } catch (Throwable ignored) {
            // 通知可以不弹
        }
    }

    private void saveUserSession(UserInfo user) {
        OperateSession.getInstance().setUser(user);
        AccountHistory.saveAccount(user.username);
    }

    /**
     * Codes 0, 100 and 200 become 16. The listed codes keep their value, and any other becomes 25.
     * A result is successful only if it was successful and is not 607 or 608. For example, success
     * 100 gives 16 true, success 607 gives 607 false, and failure 404 gives 25 false.
     */
    private void notifyLoginResult(CallbackResult<UserInfo> result) {
        if (resultCallback != null) {
            // Avoid to be called repeatedly.
            callbackDelivered = true;
            UserInfo user = result.getData();
            int resultCode;
            switch (result.getCode()) {
                case 0:
                case 200:
                case 100:
                    resultCode = 16;
                    break;
                case 22:
                case 18:
                case 20:
                case 23:
                case 26:
                case 607:
                case 608:
                    resultCode = result.getCode();
                    break;
                default:
                    resultCode = 25;
            }
            // The callback is taken and the field cleared before calling it, so a re-entrant
            // result from inside the callback only logs a warning.
            Callback<UserInfo> callback = resultCallback;
            resultCallback = null;
            boolean isSuccess = (resultCode != 607 &&
                                 resultCode != 608) && result.isSuccess();
            callback.onResult(new CallbackResult<>(resultCode, isSuccess,
                    result.getMessage(), user));
            // Observers receive the user only after the caller's callback has run.
            setChanged();
            notifyObservers(user);
        } else {
            Logger.warn("WARNING: Login callback is NULL!");
        }
    }

    /**
     * On success the validated URL is opened in the login web page; otherwise the failure goes to
     * the callback. The dialog is dismissed in both cases.
     */
    final void validateLoginUrls(final Activity activity, final Dialog dialog, final String webMainUrl, final String webBackupUrl, LoginApi loginApi) {
        loginApi.validateUrls(webMainUrl, webBackupUrl, new Callback<String>() {
            @Override
            public void onResult(CallbackResult<String> result) {
                if (result.isSuccess()) {
                    openLoginWeb(activity, result.getData());
                } else {
                    notifyLoginResult(new CallbackResult<>(result));
                }
                dismissDialogSafely(activity, dialog);
            }
        });
    }

    private void dismissDialogSafely(Activity activity, Dialog dialog) {
        // Nothing is done for a dead activity or a null dialog. Errors from dismiss are printed
        // and not rethrown.
        if (!ActivityHelper.isAlive(activity)) return;
        if (dialog == null) return;
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First link of the quick-login chain: prepare result, then one-key query, then showing the
     * page with SMS and web buttons. Each link reaches the manager, activity, dialog and model
     * through this object.
     */
    static class OauthStepCallback implements Callback<Void> {
        final LoginManager manager;
        final QuickLoginPage verifier;
        final Activity activity;
        final OauthModel oauthModel;
        final Dialog dialog;
        final LoginApi loginApi;
        OauthStepCallback(LoginManager manager, QuickLoginPage verifier, Activity activity, OauthModel oauthModel, Dialog dialog, LoginApi loginApi) {
            this.manager = manager;
            this.verifier = verifier;
            this.activity = activity;
            this.oauthModel = oauthModel;
            this.dialog = dialog;
            this.loginApi = loginApi;
        }
        @Override
        public void onResult(CallbackResult<Void> result) {
            if (result.isSuccess()) {
                OneKeyEnter.queryOneKey(new AgreementCallback(this));
            } else {
                // If the quick-login page cannot be prepared, the flow falls back to the plain web
                // login.
                manager.validateLoginUrls(this.activity, this.dialog, this.oauthModel.webMainUrl, this.oauthModel.webBackupUrl, loginApi);
            }
        }

        /**
         * Tries the given main and backup URLs in that order. The clicked view lets the callback
         * close the quick-login page afterwards.
         */
        final void validateAndOpen(View view, String main, String backup) {
            loginApi.validateUrls(main, backup, new UrlValidateCallback(this, view));
        }

        static class UrlValidateCallback implements Callback<String> {
            final OauthStepCallback step;
            final View view;
            UrlValidateCallback(OauthStepCallback step, View view) {
                this.step = step;
                this.view = view;
            }
            @Override
            public void onResult(CallbackResult<String> result) {
                // A valid URL opens the login web page. If neither URL works, the failure goes to
                // the stored login callback.
                if (result.isSuccess()) {
                    this.step.manager.openLoginWeb(this.step.activity, result.getData());
                } else {
                    this.step.manager.notifyLoginResult(new CallbackResult<>(result));
                }
                // The page's activity is finished whether or not validation succeeded, provided
                // the view's context is an Activity.
                if (view == null ||
                    view.getContext() == null) {
                    return;
                }
                // Dismiss quick login activity after validated Url.
                if (view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).finish();
                }
            }
        }

        static class AgreementCallback implements Callback<OneKeyEnter.ButtonsResponse> {
            final OauthStepCallback step;
            AgreementCallback(OauthStepCallback step) {
                this.step = step;
            }
            @Override
            public void onResult(CallbackResult<OneKeyEnter.ButtonsResponse> result) {
                // The one-key query succeeded, so the quick-login page is shown with listeners for
                // the SMS and web buttons.
                if (result.isSuccess()) {
                    step.verifier.show(this.step.activity, new SmsUrlClickListener(this),
                            new WebUrlClickListener(this));
                } else {
                    // A failed query becomes code 26 with no model attached, so onOauthResult logs
                    // the session out and reports an empty user.
                    this.step.manager.onOauthResult(
                            new CallbackResult<OauthModel>(26,
                                    false, result.getMessage()));
                }
                // The progress dialog from login or switchAccount is dismissed only here, once the
                // quick-login page is shown or the query has failed.
                this.step.manager.dismissDialogSafely(this.step.activity, this.step.dialog);
            }


            static class SmsUrlClickListener implements View.OnClickListener {
                final AgreementCallback agreementCallback;
                SmsUrlClickListener(AgreementCallback agreementCallback) {
                    this.agreementCallback = agreementCallback;
                }
                @Override
                public void onClick(View v) {
                    // The SMS button validates and opens the phone-login URLs.
                    this.agreementCallback.step.validateAndOpen(v,
                            this.agreementCallback.step.oauthModel.smsMainUrl,
                            this.agreementCallback.step.oauthModel.smsBackupUrl);
                }
            }

            static class WebUrlClickListener implements View.OnClickListener {
                final AgreementCallback agreementCallback;
                WebUrlClickListener(AgreementCallback agreementCallback) {
                    this.agreementCallback = agreementCallback;
                }
                @Override
                public void onClick(View v) {
                    // The web button validates and opens the account-login URLs.
                    this.agreementCallback.step.validateAndOpen(v,
                            this.agreementCallback.step.oauthModel.webMainUrl,
                            this.agreementCallback.step.oauthModel.webBackupUrl);
                }
            }
        }
    }
}
