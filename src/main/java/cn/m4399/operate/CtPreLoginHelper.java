package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

class CtPreLoginHelper {
    /**
     * Starts out empty until the first pre-login result arrives. Each callback replaces it
     * completely.
     */
    private PreLoginState preLoginState = new PreLoginState();

    void resetPreLogin() {
        // The old state is cleared right away, so readers see an invalid state until the new
        // result arrives.
        preLoginState = new PreLoginState();

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = PreLoginState.parse(json);

                Logger.debug("====== 3.4: reset Ct SDK pre-login status: %s", preLoginState.isValid());
                Logger.verbose("====== 3.4: reset Ct SDK pre-login status: %s", preLoginState);
            }
        });
    }

    private boolean isPreLoginValid() {
        return this.preLoginState.isValid();
    }

    void preLoginForLogin(final PreLoginCallback completion) {
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = PreLoginState.parse(json);

                Logger.debug("====== 1.2 Pre-Login Ct SDK: %s", CtPreLoginHelper.this.isPreLoginValid());
                Logger.verbose("****** 1.2 Pre-Login Ct SDK: %s", json);

                completion.onPreLoginFinished(preLoginState.code,
                        preLoginState.message());
            }
        });
    }

    void preLoginWithState(final Callback<PreLoginState> completion) {
        // A valid cached state is reused without a new request, and the callback only gets OK with
        // no payload.
        if (isPreLoginValid()) { // ready
            Logger.info("====== 2.1.0 Ct SDK use current preLogin state");

            completion.onResult(new CallbackResult<>(CallbackResult.OK));
            return;
        }

        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String json) {
                preLoginState = PreLoginState.parse(json);

                Logger.debug("====== 2.1.1 Ct SDK preLogin: %s", isPreLoginValid());
                Logger.verbose("****** 2.1.1 Ct SDK preLogin: %s", json);

                // The code is cast to int and validity is checked again after parsing. Both are
                // passed to the caller.
                completion.onResult(new CallbackResult<PreLoginState>((int) preLoginState.code,
                        isPreLoginValid(),
                        preLoginState.message()));
            }
        });
    }

    public UserState currentState() {
        // Takes a snapshot of the current pre-login code and payload with an empty message.
        return new UserState(preLoginState.code,
                preLoginState.payload,
                "");
    }
}
