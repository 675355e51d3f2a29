package cn.m4399.operate.account;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.LoginListener;
import cn.m4399.operate.LoginViewConfig;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.PreLoginCallback;
import cn.m4399.operate.ResourceHelper;

/**
 * The carrier one-key login step of a login: usable once a pre-login succeeded; its page offers the
 * SMS and web routes too, and its result finishes the login through LoginManager.
 */
class QuickLoginPage implements LoginListener {

    /**
     * Asks the SDK for a pre-login. The long code is narrowed to int, and only code 0 counts as
     * success; any other code fails with the SDK's message.
     */
    void prepare(final Callback<Void> callback) {
        OperateManager.getInstance().preLogin(new PreLoginCallback() {
            @Override
            public void onPreLoginResult(long code, String message) {
                callback.onResult(new CallbackResult<Void>((int) code, code == 0, message));
            }
        });
    }

    /**
     * The SMS route goes on the page's other-login view and the web route on its account-login
     * view. This object gets the page's login result.
     */
    void show(Activity activity, View.OnClickListener smsClick, View.OnClickListener webClick) {
        LoginViewConfig ui = new LoginViewConfig().setClickSpecs(
                new LoginViewConfig.ViewClickSpec(ResourceHelper.id("m4399_ope_id_tv_other_login"), smsClick),
                new LoginViewConfig.ViewClickSpec(ResourceHelper.id("m4399_ope_id_tv_account_login"), webClick));
        OperateManager.getInstance().login(activity, ui, this);
    }

    /**
     * Any code other than 80200, success or failure, is passed on to LoginManager unchanged.
     */
    @Override
    public void onResult(CallbackResult<OauthModel> result) {
        // The page's cancel (80200) is the login's cancel.
        LoginManager.getInstance().onOauthResult(result.getCode() != 80200 ? result
                : new CallbackResult<OauthModel>(CallbackResult.CODE_CANCELED, false, result.getMessage()));
    }
}
