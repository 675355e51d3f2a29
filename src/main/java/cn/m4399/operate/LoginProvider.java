/*
 * Abstracts a carrier's one-key login. init or preLogin prepares the carrier, and login then runs
 * the flow and reports to the listener.
 */
package cn.m4399.operate;

import android.app.Activity;

/** A carrier's one-key login. */
public interface LoginProvider {
    boolean isInitialized();

    String operatorName();

    void init(SdkConfig config, PreLoginCallback callback);

    void preLogin(PreLoginCallback callback);

    UserState getUserState();

    void login(Activity activity, SdkConfig config, LoginViewConfig ui, LoginListener listener, LoginFlowParams params);

    void loginWithUsername(String username);
}
