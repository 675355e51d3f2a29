/*
 * Wraps the China Telecom CtAuth pre-login request and caches its parsed result in one shared
 * field that every method reads or replaces. Each request's callback overwrites preLoginState with
 * WoPreLoginStatus.parse of the returned JSON, so the latest answer wins. Callers can refresh the
 * cache, pre-login and receive the raw code and message, or pre-login only when the cached state
 * is not yet valid.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.m4399.operate.account.onekey.wo.WoPreLoginStatus;
import cn.com.chinatelecom.account.sdk.ResultListener;

public class CtPreLoginHelper {
    /**
     * Starts as an empty status, so the getters and isValid work before any request has answered.
     */
    private WoPreLoginStatus preLoginState = new WoPreLoginStatus();

    public void resetPreLogin() {
        // Cleared first, so until the callback arrives getPreLoginState returns a blank status
        // rather than the old one.
        preLoginState = new WoPreLoginStatus();

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = WoPreLoginStatus.parse(json);

                Logger.debug("====== 3.4: reset Ct SDK pre-login status: %s", preLoginState.isValid());
                Logger.verbose("====== 3.4: reset Ct SDK pre-login status: %s", preLoginState);
            }
        });
    }

    public WoPreLoginStatus getPreLoginState() {
        return preLoginState;
    }

    private boolean isPreLoginValid() {
        return this.preLoginState.isValid();
    }

    public void preLoginForLogin(final PreLoginCallback completion) {
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = WoPreLoginStatus.parse(json);

                Logger.debug("====== 1.2 Pre-Login Ct SDK: %s", CtPreLoginHelper.this.isPreLoginValid());
                Logger.verbose("****** 1.2 Pre-Login Ct SDK: %s", json);

                completion.onPreLoginFinished(preLoginState.resultCode,
                        preLoginState.resultMsg);
            }
        });
    }

    public void preLoginWithState(final Callback<WoPreLoginStatus> completion) {
        // A valid cached state ends the call at once with a SUCCESS result and sends no new CtAuth
        // request.
        if (isPreLoginValid()) { // ready
            Logger.info("====== 2.1.0 Ct SDK use current preLogin state");

            completion.onResult(new CallbackResult<>(CallbackResult.SUCCESS));
            return;
        }

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = WoPreLoginStatus.parse(json);

                Logger.debug("====== 2.1.1 Ct SDK preLogin: %s", isPreLoginValid());
                Logger.verbose("****** 2.1.1 Ct SDK preLogin: %s", json);

                // The result code is narrowed to int, and the success flag comes from isValid on
                // the freshly parsed state.
                completion.onResult(new CallbackResult<WoPreLoginStatus>((int) preLoginState.resultCode,
                        isPreLoginValid(),
                        preLoginState.resultMsg));
            }
        });
    }

    public UserState currentState() {
        // The third field is always an empty string here.
        return new UserState(preLoginState.resultCode,
                preLoginState.operatorType,
                "");
    }
}
