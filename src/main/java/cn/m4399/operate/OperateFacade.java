package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.LoginResults;
import cn.m4399.operate.main.bindphone.BindPhoneHelper;
import cn.m4399.operate.upgrade.UpgradeManager;

/**
 * Joins each OperateCenter door to its implementation.
 */
class OperateFacade {
    private static UnsupportedOperationException later() {
        return new UnsupportedOperationException("not joined yet");
    }

    static void init(Activity activity, OperateConfig config, OperateCenter.OnInitGlobalListener listener) {
        OperateInitializer.init(activity, config);
    }

    static User getCurrentAccount() {
        return AccountHelper.getCurrentUser();
    }

    static boolean isLogin() {
        return OperateSession.getInstance().getUser().isLogin();
    }

    static void doCheck(Activity activity, UpgradeProgress<UpgradeInfo> listener) {
        UpgradeManager.doCheck(activity, listener);
    }

    static void doDownload(UpgradeInfo info, UpgradeProgress<Void> listener) {
        UpgradeManager.doDownload(info, listener);
    }

    static void doInstall(UpgradeInfo info, UpgradeProgress<Void> listener) {
        UpgradeManager.doInstall(info, listener);
    }

    // ---- account
    static void login(Activity activity, OperateCenter.OnLoginFinishedListener listener) {
        AccountHelper.requestWithGate(activity, AccountHelper.TYPE_1, loginResult(listener));
    }

    static void switchAccount(Activity activity, OperateCenter.OnLoginFinishedListener listener) {
        AccountHelper.requestWithPrompt(activity, AccountHelper.TYPE_22, loginResult(listener));
    }

    private static Callback<UserInfo> loginResult(final OperateCenter.OnLoginFinishedListener listener) {
        return new Callback<UserInfo>() {
            @Override
            public void onResult(CallbackResult<UserInfo> result) {
                UserInfo user = result.data();
                listener.onLoginFinished(result.isSuccess(), result.code(),
                        user != null && user.isValid() ? user.toUser() : new User());
            }
        };
    }

    static void logout() {
        LoginResults.logout();
    }

    static void bindPhone(Activity activity, OpeResultListener listener) {
        BindPhoneHelper.startBindPhone(activity, listener);
    }

    static void checkBindPhoneState(OpeResultListener listener) {
        BindPhoneHelper.queryBindStatus(listener);
    }

    // ---- game box pages, coupons, report, quit, actions
    static void reportViolation(Activity activity, Map<String, String> information) {
        throw later();
    }

    static void shouldQuitGame(Activity activity, OperateCenter.OnQuitGameListener listener) {
        throw later();
    }

    static void showActivityDetail(Activity activity, int position, String actMorId) {
        throw later();
    }

    static void showCoupon(Activity activity) {
        throw later();
    }

    static void showGameCommentArea(Activity activity) {
        throw later();
    }

    static void showGameDetail(Activity activity) {
        throw later();
    }

    static void showGameForum(Activity activity) {
        throw later();
    }

    static void showGameForumDetail(Activity activity, int position) {
        throw later();
    }

    static void showGift(Activity activity) {
        throw later();
    }

    static void startGameBox(Activity activity) {
        throw later();
    }

    static int perform(String action, Intent packet) {
        throw later();
    }

    static void support(String action, OpeResultListener listener) {
        throw later();
    }
}
