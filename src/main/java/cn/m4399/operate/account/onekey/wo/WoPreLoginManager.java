/*
 * Holds the latest pre-login status from UniAccountHelper.login; each listener callback replaces
 * it whole. preLogin refreshes it silently after a login, and preLoginAndReport refreshes it and
 * reports code and message to a PreLoginCallback. loginForResult reuses a still-valid status
 * without a call, or fetches a new one and reports it as a CallbackResult. getMobile and
 * getAccessCode return "" before any pre-login.
 */
package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PreLoginCallback;
import cn.m4399.operate.UserState;

import com.unicom.xiaowo.account.shield.ResultListener;

class WoPreLoginManager {
    /**
     * Null until the first pre-login; afterwards it is replaced wholesale by each result.
     */
    private WoPreLoginStatus status;

    private boolean isPreLoginValid() {
        // Valid means result code 0 and not yet past the status's expiry time.
        return status != null && status.isValid();
    }

    String getMobile() {
        return status != null ? status.mobile : "";
    }

    void preLogin() {
        // reset preLogin status
        status = new WoPreLoginStatus();
        WoAuthProvider.getUniAccountHelper()
                .login(
                        WoAuthProvider.TIMEOUT_MS,
                        new ResultListener() {
                            @Override
                            public void onResult(String s) {
                                status = WoPreLoginStatus.parse(s);
                                Logger.logErrorIfEnabled(
                                        "====== 5.0 Wo SDK preLogin: %s", isPreLoginValid());
                                Logger.debug("****** 5.0 Wo SDK preLogin: %s", s);
                            }
                        });
    }

    /** Builds the user state from the current pre-login status. */
    UserState buildPreLoginResult() {
        // Reads the fields directly, so a pre-login must already have set status.
        return new UserState(status.resultCode, status.operatorType, status.mobile);
    }

    void preLoginAndReport(final PreLoginCallback callback) {
        WoAuthProvider.getUniAccountHelper()
                .login(
                        WoAuthProvider.TIMEOUT_MS,
                        new ResultListener() {
                            @Override
                            public void onResult(String s) {
                                status = WoPreLoginStatus.parse(s);
                                Logger.logErrorIfEnabled(
                                        "====== 1.2 Pre-Login Wo SDK: %s", isPreLoginValid());
                                Logger.debug("****** 1.2 Pre-Login Wo SDK: %s", s);
                                // Reports the parsed code and message whether or not the status is
                                // valid.
                                callback.onPreLoginResult(status.resultCode, status.resultMsg);
                            }
                        });
    }

    void loginForResult(final Callback<WoPreLoginStatus> callback) {
        // A still-valid status short-circuits the network call and reports plain success with no
        // data.
        if (isPreLoginValid()) {
            Logger.printLong("====== 2.1.0 Wo SDK use current preLogin state");
            callback.onResult(new CallbackResult<WoPreLoginStatus>(CallbackResult.SUCCESS));
            return;
        }
        WoAuthProvider.getUniAccountHelper()
                .login(
                        WoAuthProvider.TIMEOUT_MS,
                        new ResultListener() {
                            @Override
                            public void onResult(String s) {
                                status = WoPreLoginStatus.parse(s);
                                Logger.logErrorIfEnabled(
                                        "====== 2.1.1 Wo SDK preLogin: %s", isPreLoginValid());
                                Logger.debug("****** 2.1.1 Wo SDK preLogin: %s", s);
                                // The long code is narrowed to int; success mirrors isValid, so an
                                // expired status fails even with code 0.
                                callback.onResult(
                                        new CallbackResult<>(
                                                (int) status.resultCode,
                                                status.isValid(),
                                                status.resultMsg));
                            }
                        });
    }

    String getAccessCode() {
        return status != null ? status.accessCode : "";
    }
}
