/*
 * A LoginProvider for one-tap login on the current SIM. init starts UniAccountHelper and runs a
 * pre-login, through CtPreLoginHelper when the operator is OperatorType.Telecom and through
 * WoPreLoginManager otherwise. login ensures initialisation and a valid pre-login, then opens
 * WoLoginActivity with the masked phone number and access code. The activity pulls loginConfig and
 * loginCallback back from this provider. That callback stores the returned token, sends the
 * LoginRequest, clears itself, and refreshes the pre-login for the next attempt. loginWithUsername
 * reuses the stored token and operator tag.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppSigner;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.CtPreLoginHelper;
import cn.m4399.operate.LoginFlowParams;
import cn.m4399.operate.LoginListener;
import cn.m4399.operate.LoginProvider;
import cn.m4399.operate.LoginRequest;
import cn.m4399.operate.LoginViewConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.OperatorType;
import cn.m4399.operate.PreLoginCallback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkConfig;
import cn.m4399.operate.UserState;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

public class WoAuthProvider implements LoginProvider {
    /**
     * 10000 ms, i.e. a 10 s limit for every UniAccountHelper.login call made by WoPreLoginManager.
     */
    static final int TIMEOUT_MS = 10000;
    // Maintain pre-login status
    private final WoPreLoginManager preLoginManager = new WoPreLoginManager();
    // China Telecom SIMs pre-login through its helper instead
    private final CtPreLoginHelper ctPreLogin = new CtPreLoginHelper();
    /**
     * Set by initSdk and never cleared afterwards.
     */
    private boolean initialized;
    /**
     * Taken from a successful activity result and reused by loginWithUsername.
     */
    private String accessToken;
    /**
     * Captured from the config only after the pre-login check succeeds.
     */
    private String operatorTag;
    private LoginViewConfig loginConfig;
    /**
     * Built in startWoLoginActivity and fetched by WoLoginActivity through getLoginCallback;
     * nulled once it has handled a result.
     */
    private Callback<String> loginCallback;

    /**
     * Checked on every call, so each step follows the operator detected at that moment.
     */
    private static boolean isTelecom() {
        return OperatorType.current() == OperatorType.Telecom;
    }

    static UniAccountHelper getUniAccountHelper() {
        return UniAccountHelper.getInstance();
    }

    Callback<String> getLoginCallback() {
        return loginCallback;
    }

    LoginViewConfig getLoginConfig() {
        return loginConfig;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String operatorName() {
        return OperatorType.Unicom.name();
    }

    /**
     * The sign is computed over the same four values that are sent, so the username must match
     * exactly, "" when none was chosen.
     */
    private Map<String, String> buildLoginParams(String username) {
        final String appId = OperateManager.getInstance().appId();
        final Map<String, String> params = new HashMap<>();
        final String packageName = AppSigner.packageName();
        params.put("accessToken", accessToken);
        params.put("clientId", appId);
        params.put("packageName", packageName);
        params.put("username", username);
        params.put(
                "sign", AppSigner.sign(accessToken, appId, packageName, username));
        return params;
    }

    @Override
    public void init(SdkConfig config, PreLoginCallback callback) {
        // The service is initialised before either pre-login path, and the flag is set whatever
        // the pre-login outcome.
        initSdk(config);
        if (isTelecom()) {
            ctPreLogin.preLoginForLogin(callback);
        } else {
            preLoginManager.preLoginAndReport(callback);
        }
    }

    /**
     * Routes the "ensure a usable pre-login" step to whichever helper owns the current operator.
     */
    private void loginForResult(Callback<WoPreLoginStatus> callback) {
        if (isTelecom()) {
            ctPreLogin.preLoginWithState(callback);
        } else {
            preLoginManager.loginForResult(callback);
        }
    }

    private void initSdk(SdkConfig config) {
        // App id and key come from the SDK config, and the initialisation uses the application
        // context.
        getUniAccountHelper().init(AppContext.getContext(), config.getAppId(), config.getAppKey());
        this.initialized = true;
        Logger.logErrorIfEnabled(
                "====== 1.2 Init 3rd service: %s, %s ", operatorName(), isInitialized());
    }

    @Override
    public void preLogin(final PreLoginCallback callback) {
        // Before init, the caller gets code 80103 with the localised "not initialised" message.
        if (isInitialized()) {
            loginForResult(
                    new Callback<WoPreLoginStatus>() {
                        @Override
                        public void onResult(CallbackResult<WoPreLoginStatus> result) {
                            callback.onPreLoginResult(result.getCode(), result.getMessage());
                        }
                    });
        } else {
            callback.onPreLoginResult(
                    80103L,
                    ResourceHelper.getString(ResourceHelper.stringId("m4399_login_error_not_inited")));
        }
    }

    @Override
    public UserState getUserState() {
        // Reads state from the same helper that performed the pre-login for this operator.
        return isTelecom() ? ctPreLogin.currentState() : preLoginManager.buildPreLoginResult();
    }

    @Override
    public void login(
            final Activity activity,
            final SdkConfig config,
            final LoginViewConfig ui,
            final LoginListener listener,
            final LoginFlowParams params) {
        // Lazily initialises, so login works even if init was skipped.
        if (!initialized) {
            initSdk(config);
            Logger.logErrorIfEnabled("====== 3.1 Login-Wo: 3rd service OK: %s", initialized);
        }
        // The activity opens only after the pre-login succeeds; a failure is reported straight to
        // the listener.
        loginForResult(
                new Callback<WoPreLoginStatus>() {
                    @Override
                    public void onResult(CallbackResult<WoPreLoginStatus> result) {
                        if (result.isSuccess()) {
                            operatorTag = config.getOperatorTag();
                            startWoLoginActivity(activity, ui, params);
                        } else {
                            OperateManager.notifyResult(
                                    listener, result.getCode(), result.getMessage());
                        }
                    }
                });
    }

    private void startWoLoginActivity(
            final Activity activity, LoginViewConfig config, final LoginFlowParams params) {
        // A null UI config falls back to defaults, because the activity and the transitions below
        // read it.
        this.loginConfig = config == null ? new LoginViewConfig() : config;

        // The listener is captured when the activity starts and used for the whole flow.
        final LoginListener listener = OperateManager.getInstance().getLoginListener();
        loginCallback =
                new Callback<String>() {
                    @Override
                    public void onResult(CallbackResult<String> loginResult) {
                        Logger.logErrorIfEnabled(
                                "====== 3.3 Login-Wo callback: %s", loginResult.isSuccess());
                        Logger.debug("****** 3.3 Login-Wo callback: %s", loginResult);
                        if (loginResult.isSuccess()) {
                            // The data returned by the activity is kept as the token for this
                            // request and for any later loginWithUsername.
                            accessToken = loginResult.getData();
                            LoginRequest.request(
                                    operatorTag,
                                    buildLoginParams(""), // login without chosen username
                                    listener,
                                    params);
                        } else {
                            OperateManager.notifyResult(
                                    listener, loginResult.getCode(), loginResult.getMessage());
                        }
                        // Clears the shared callback, then refreshes the pre-login because the
                        // current one has just been consumed.
                        loginCallback = null;
                        if (isTelecom()) {
                            ctPreLogin.resetPreLogin();
                        } else {
                            preLoginManager.preLogin();
                        }
                    }
                };
        // start
        Logger.printLong("====== 3.2 Login-Wo start activity...");
        Intent intent = new Intent(activity, WoLoginActivity.class);
        // For Telecom the helper's state is preferred; when it has none, the extras fall back to
        // WoPreLoginManager's values.
        WoPreLoginStatus ct = isTelecom() ? ctPreLogin.getPreLoginState() : null;
        intent.putExtra(WoLoginActivity.KEY_DESENSITISED_PHONE_NO, ct != null ? ct.mobile : preLoginManager.getMobile());
        intent.putExtra(
                WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE, ct != null ? ct.accessCode : preLoginManager.getAccessCode());
        activity.startActivity(intent);
        // Entry transitions come from the resolved config, so a null config still animates with
        // defaults.
        activity.overridePendingTransition(loginConfig.getStartEnterAnim(), loginConfig.getStartExitAnim());
    }

    @Override
    public void loginWithUsername(String username) {
        // Relies on accessToken and operatorTag from a previous successful pass through the
        // activity flow.
        LoginRequest.request(
                operatorTag, buildLoginParams(username), OperateManager.getInstance().getLoginListener());
    }
}
