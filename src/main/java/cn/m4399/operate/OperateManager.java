/*
 * A singleton that holds the app's one carrier login provider and the listener of the most recent
 * login. Carrier settings are built afresh for each init and each login from the session config,
 * OperateCenter's game key and the current operator type.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.account.onekey.wo.WoAuthProvider;

/** Holds the one-key login provider and the listener of the login under way. */
public class OperateManager {
    private static final OperateManager INSTANCE = new OperateManager();
    private final LoginProvider provider = new WoAuthProvider();
    private LoginListener loginListener;

    public static OperateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reports a failure to the listener, if there is one; success is always false here.
     */
    public static void notifyResult(LoginListener listener, int code, String message) {
        if (listener != null) {
            listener.onResult(new CallbackResult<OauthModel>(code, false, message));
        }
    }

    /** The platform client id the carrier SDK is registered under. */
    public String appId() {
        ConfigModel config = OperateSession.getInstance().getConfig();
        // Empty until the session config has loaded.
        return config == null ? "" : config.client.id;
    }

    public LoginProvider getProvider() {
        return provider;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /** The first pre-login also sets the carrier SDK up. */
    public void preLogin(PreLoginCallback callback) {
        if (provider.isInitialized()) {
            provider.preLogin(callback);
        } else {
            // init receives the pre-login callback, so callers use one callback on both paths.
            provider.init(sdkConfig(), callback);
        }
    }

    public void login(Activity activity, LoginViewConfig ui, LoginListener listener) {
        // Stored before the provider starts, so getLoginListener can find it during the flow. A
        // later login replaces it.
        loginListener = listener;
        provider.login(activity, sdkConfig(), ui, listener, null);
    }

    private SdkConfig sdkConfig() {
        // Needs OperateCenter's config, which is read here without a null check.
        return new SdkConfig(appId(), OperateCenter.getInstance().getConfig().getGameKey(),
                OperatorType.current().name());
    }
}
