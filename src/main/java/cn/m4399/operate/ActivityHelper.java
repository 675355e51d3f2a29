/*
 * Static checks made before acting: whether an activity is still usable, whether an intent or
 * package resolves on the device, whether a network connection is up, and whether the session
 * holds a valid user. The package-manager queries go through AppContext.getContext(), so they need
 * that context to be non-null.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

/**
 * Checks on activities, installed apps and the network.
 */
public class ActivityHelper {
    private static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * A finishing or destroyed activity fails the check, as does null.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean canResolve(Intent intent) {
        // With flags 0, any matching activity counts; an empty result means nothing on the device
        // handles the intent.
        return !AppContext.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canResolve(String action, String packageName) {
        return canResolve(new Intent(action).setPackage(packageName));
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasGameBox() {
        return isPackageInstalled(GAME_BOX_PACKAGE);
    }

    public static boolean isWechatInstalled() {
        return isPackageInstalled(WECHAT_PACKAGE);
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = SystemInfo.activeNetwork();
        // The info is null when there is no active network, which also counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * A download may start from a live activity with a network.
     */
    public static boolean canDownload(Activity activity) {
        // isAlive is checked first, so a dead activity skips the network query.
        return isAlive(activity) && isNetworkAvailable();
    }

    public static boolean isLoggedIn() {
        return OperateSession.getInstance().getUser().isValid();
    }
}
