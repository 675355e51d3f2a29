/*
 * Logs the user in through the game box app. startGameBox sends an intent to the
 * com.m4399.gamecenter package carrying client, game, device, channel and uid data, and waits for
 * a result under request code 520. handleResult takes the returned refresh token and uid and logs
 * in through the session's refreshLogin. When that login needs verification, a captcha is solved
 * and sent with the refresh token to the refresh endpoint, and the answer goes back through the
 * same check. Each result that matches the request code ends with a CallbackResult passed to
 * LoginManager.onOauthResult and the activity finished.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.RequestParams;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.EventReport;
import cn.m4399.operate.PrefsHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.support.network.RequestBuilder;

/** Use GameBox for login. */
class GameBoxLogin {
    /**
     * handleResult ignores any result whose request code differs from this one.
     */
    private static final int REQUEST_CODE_GAMEBOX = 520;

    static final String LOGIN_ACTION = "LoginRelayFragment.KEY_ACTION_OAUTH";

    private static final String GAMEBOX_REFRESH_URL =
            "https://m.4399api.com/openapiv2/oauth-getinfobyrefresh.html";

    /**
     * The launch goes through the fragment, so the result comes back with REQUEST_CODE_GAMEBOX,
     * which handleResult checks for.
     */
    void startGameBox(Fragment ctx, String action) {
        Intent intent = new Intent(action);
        // Binding the intent to one package means starting it throws if that app cannot handle the
        // action; the catch below handles that.
        intent.setPackage("com.m4399.gamecenter");
        OperateSession session = OperateSession.getInstance();
        intent.putExtra("client_id", session.getConfig().client.id);
        intent.putExtra("game_id", session.getConfig().game.id);
        intent.putExtra("device_id", session.getDeviceId());
        intent.putExtra("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        intent.putExtra("channel", session.channel());
        intent.putExtra("uid", session.getUser().uid);

        final Activity owner = ctx.getActivity();
        Logger.info(
                "Use GameBox Intent, action=[%s], extra=[%s]",
                intent.getAction(), intent.getExtras());

        // Skips launching for an invalid owner; a game box host page then reports the failure.
        if (ActivityHelper.isAlive(owner)) {
            try {
                ctx.startActivityForResult(intent, REQUEST_CODE_GAMEBOX);
                AppContext.Options anim = AppContext.getOptions();
                // The transition is applied on the owner activity right after the start, using the
                // app-wide enter and exit animations.
                owner.overridePendingTransition(anim.enterAnim, anim.exitAnim);
            } catch (Exception e) {
                ToastHelper.show(ResourceHelper.getString("m4399_ope_game_box_start_error"));
                e.printStackTrace();
                new EventReport()
                        .event("operate.gamebox.launch_app")
                        .intent(intent)
                        .error(e)
                        .source(owner.getClass().getSimpleName())
                        .report();
                // The game box host page has nothing else to show: its login ends here.
                if (ctx instanceof GameBoxFragment) {
                    finishLogin(owner, new CallbackResult<OauthModel>(CallbackResult.CODE_FAILED, false,
                            ResourceHelper.stringId("m4399_ope_game_box_start_error")));
                }
            }
        } else {
            Logger.warn("Use GameBox Intent, startGameBoxOauth activity un Valid");
            // A dead owner is not finished. A GameBoxFragment host only gets the failure reported
            // to LoginManager.
            if (ctx instanceof GameBoxFragment) {
                LoginManager.getInstance().onOauthResult(new CallbackResult<OauthModel>(CallbackResult.CODE_FAILED,
                        false, ResourceHelper.stringId("m4399_error_broken_state")));
            }
        }
    }

    void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GAMEBOX) {
            // A result other than RESULT_OK, or one with no data, counts as a user cancel. It is
            // reported with the result code and ends the login with code 18.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The udid from the game box is stored in the session before the refresh login
                // starts.
                OperateSession.getInstance().setUdid(data.getStringExtra("udid"));
                loginWithResult(activity, data);
            } else {
                new EventReport()
                        .event("login.auth.refresh_token")
                        .intent(data)
                        .code(resultCode)
                        .report();
                finishLogin(
                        activity,
                        new CallbackResult<>(
                                18,
                                false,
                                ResourceHelper.getString("m4399_ope_account_login_user_cancelled")));
            }
        }
    }

    private void loginWithResult(Activity activity, Intent data) {
        String uid = "";
        // uid stays empty when the game box sends none, and the empty uid is then passed on to
        // refreshLogin.
        if (data.hasExtra("uid")) {
            try {
                uid = data.getStringExtra("uid");
            } catch (Exception e) {
                // The uid may come as a long.
                uid = String.valueOf(data.getLongExtra("uid", 0));
            }
        }

        // The account type is saved before the refresh, so it is kept even if the login then
        // fails.
        PrefsHelper.putString("key_login_type", data.getStringExtra("account_type"));
        refreshLogin(activity, data.getStringExtra("refresh_token"), uid);
    }

    /**
     * A successful refresh goes to handleLoginResult to check for verification; a failed one ends
     * the login with an error report.
     */
    private void refreshLogin(
            final Activity activity, final String refreshToken, final String uid) {
        // Logs in with the refresh token.
        OperateSession.getInstance()
                .refreshLogin(
                        refreshToken,
                        uid,
                        new Callback<OauthModel>() {
                            @Override
                            public void onResult(CallbackResult<OauthModel> result) {
                                if (result.isSuccess()) {
                                    handleLoginResult(activity, result, refreshToken, uid);
                                } else {
                                    finishWithError(activity, result);
                                }
                            }
                        });
    }

    /**
     * Captcha success calls verifyCaptchaAndRefresh, whose success comes back here, so
     * verification can repeat until the server no longer asks for it. A captcha failure is wrapped
     * as an OauthModel result and ends the login without an error report.
     */
    private void handleLoginResult(
            final Activity activity,
            CallbackResult<OauthModel> result,
            final String refreshToken,
            final String uid) {
        OauthModel logged = result.data();
        if (logged.needsVerify()) {
            new cn.m4399.operate.account.verify.VerifyHelper()
                    .verify(
                            activity,
                            logged.verifyModel,
                            uid,
                            new Callback<cn.m4399.operate.account.verify.CaptchaResult>() {
                                @Override
                                public void onResult(
                                        CallbackResult<cn.m4399.operate.account.verify.CaptchaResult>
                                                cResult) {
                                    if (cResult.isSuccess()) {
                                        verifyCaptchaAndRefresh(
                                                activity, refreshToken, uid, cResult.data());
                                    } else {
                                        finishLogin(
                                                activity,
                                                new CallbackResult<>(cResult));
                                    }
                                }
                            });
        } else {
            finishLogin(activity, result);
        }
    }

    private void verifyCaptchaAndRefresh(
            final Activity activity,
            final String refreshToken,
            final String uid,
            cn.m4399.operate.account.verify.CaptchaResult cResult) {
        // The device value comes from deviceOf(uid), so it depends on the uid the game box
        // returned, which may be empty.
        final RequestParams params =
                new RequestParams<>()
                        .add("captcha", cResult.getCaptcha())
                        .add("refresh_token", refreshToken)
                        .add("device", OperateSession.getInstance().deviceOf(uid));

        RequestBuilder.create()
                .url(GAMEBOX_REFRESH_URL)
                .params(params)
                .execute(
                        OauthModel.class,
                        new Callback<OauthModel>() {
                            @Override
                            public void onResult(CallbackResult<OauthModel> result) {
                                if (result.isSuccess()) {
                                    handleLoginResult(activity, result, refreshToken, uid);
                                } else {
                                    finishWithError(activity, result);
                                }
                            }
                        });
    }

    /**
     * Reports the failure code and message, then ends the login as finishLogin does.
     */
    private void finishWithError(
            Activity activity, CallbackResult<OauthModel> error) {
        new EventReport()
                .event("login.auth.refresh_token")
                .activity(activity)
                .code(error.code())
                .message(error.message())
                .report();
        LoginManager.getInstance().onOauthResult(error);
        activity.finish();
    }

    private void finishLogin(Activity activity, CallbackResult<OauthModel> result) {
        // LoginManager is told the result before the host activity finishes.
        LoginManager.getInstance().onOauthResult(result);
        activity.finish();
    }
}
