/*
 * Backs OperateCenter's public calls by forwarding each to the helper that does the work: account,
 * phone binding, upgrade, coupons and game-box pages, reports, quitting, and link actions. Most
 * calls are plain forwards. Login results are reshaped for the public listener by loginResult,
 * quitting goes through a confirm dialog, and perform and support both check links against one
 * prefix table through isAction.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.account.LoginResults;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.main.bindphone.BindPhoneHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.upgrade.UpgradeManager;

/**
 * Joins each OperateCenter door to its implementation.
 */
class OperateFacade {
    static void init(Activity activity, OperateConfig config, OperateCenter.OnInitGlobalListener listener) {
        OperateInitializer.init(activity, config);
    }

    static User getCurrentAccount() {
        return AccountHelper.getCurrentUser();
    }

    static boolean isLogin() {
        // Reads the session's user directly, not AccountHelper, which getCurrentAccount uses.
        return OperateSession.getInstance().getUser().isValid();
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
        // Login goes through requestWithGate and switching through requestWithPrompt; both report
        // back through loginResult.
        AccountHelper.requestWithGate(activity, AccountHelper.TYPE_1, loginResult(listener));
    }

    static void switchAccount(Activity activity, OperateCenter.OnLoginFinishedListener listener) {
        AccountHelper.requestWithPrompt(activity, AccountHelper.TYPE_22, loginResult(listener));
    }

    /**
     * Passes success and code straight through. The game gets an empty User, never null, whenever
     * the data is missing or invalid, even when the result is a success.
     */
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
    /** The link prefixes JumpRouter routes; any http(s) address opens as a page. */
    private static final String[] ACTIONS = {"copy:", "jump-to-feedback", "jump-to-54-server:", "jump-to-server:",
            "jump-to-circle", "jump-to-strategy", "jump-to-dynamic", "jump-to-gift", "jump-to-website",
            "jump-to-post-detail:", "jump-to-post-coupon:", "jump-to-game-box-activies:", "jump-to-game-box-tool:",
            "jump-to-auth-H5:", "http:", "https:"};

    static void reportViolation(Activity activity, Map<String, String> information) {
        ComplaintHelper.showReportDialog(activity, information);
    }

    /**
     * Without a config the SDK has nothing to ask and the game quits; otherwise the player
     * confirms, and a logged-in player's leaving is recorded.
     */
    static void shouldQuitGame(Activity activity, final OperateCenter.OnQuitGameListener listener) {
        // Also quits at once when the activity is no longer alive, because no dialog can be shown
        // on it.
        if (OperateSession.getInstance().getConfig() == null || !ActivityHelper.isAlive(activity)) {
            listener.onQuitGame(true);
            return;
        }
        new ConfirmDialog(activity, new AbsDialog.Options()
                .title(ResourceHelper.stringId("m4399_ope_quit_game_title"))
                .negative(ResourceHelper.stringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onQuitGame(false);
                    }
                })
                .positive(ResourceHelper.stringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserInfo user = OperateSession.getInstance().getUser();
                        // Only a valid (logged-in) user's leaving is recorded; the listener is
                        // told true either way.
                        if (user.isValid()) {
                            ExitRecorder.record(user.account(), user.nickname());
                        }
                        listener.onQuitGame(true);
                    }
                })).show();
    }

    static void showActivityDetail(Activity activity, int position, String actMorId) {
        new CouponActionHandler().toActivityDetail(position, actMorId).show(activity);
    }

    static void showCoupon(Activity activity) {
        // Requires the session config to be loaded; unlike shouldQuitGame, this call does not
        // check for it.
        new CouponListDialog(activity, OperateSession.getInstance().getConfig().coupon.listUrl, "").show();
    }

    static void showGameCommentArea(Activity activity) {
        new CouponActionHandler().toQa().show(activity);
    }

    static void showGameDetail(Activity activity) {
        new CouponActionHandler().toGameDetail().show(activity);
    }

    static void showGameForum(Activity activity) {
        new CouponActionHandler().toGameForum().show(activity);
    }

    static void showGameForumDetail(Activity activity, int position) {
        // position picks the tab the forum page opens on.
        new CouponActionHandler().toGameForumDetails().setTab(position).show(activity);
    }

    static void showGift(Activity activity) {
        new CouponActionHandler().toGiftBag().show(activity);
    }

    static void startGameBox(Activity activity) {
        new CouponActionHandler().launchGameBoxApp(activity);
    }

    /**
     * Runs action, a JumpRouter link, on the session's activity; the packet's extras are added to
     * the link as its parameters (e.g. "title"). 0 when it ran, 1 when the action is unknown or
     * there is no live activity.
     */
    static int perform(String action, Intent packet) {
        Activity activity = OperateSession.getInstance().getActivity();
        if (!isAction(action) || !ActivityHelper.isAlive(activity)) {
            return 1;
        }
        StringBuilder link = new StringBuilder(action);
        // Extras are appended as-is as &key=value; for example, "jump-to-gift" with extra title=Hi
        // becomes "jump-to-gift&title=Hi".
        if (packet != null && packet.getExtras() != null) {
            for (String key : packet.getExtras().keySet()) {
                link.append('&').append(key).append('=').append(packet.getExtras().get(key));
            }
        }
        JumpRouter.handleJump(activity, null, link.toString());
        return 0;
    }

    /**
     * Answers on the main thread: 0 when perform knows action, 1 when it does not.
     */
    static void support(final String action, final OpeResultListener listener) {
        // Posting keeps the answer asynchronous even on the main thread, so the listener never
        // runs inside the caller of support.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(isAction(action) ? 0 : 1, action);
            }
        });
    }

    /**
     * Matches prefixes only. "copy:abc" and anything starting with "https:" pass; null and "" do
     * not.
     */
    private static boolean isAction(String action) {
        if (action != null) {
            for (String prefix : ACTIONS) {
                if (action.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
