/*
 * Reads versionName through the package manager for the game's own package and for
 * GAME_BOX_PACKAGE. A missing package and a null versionName both give "", so neither getter
 * returns null; reportError only logs.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Versions of the game and of the game box app, and the report of a failed init.
 */
class AppVersionUtil {
    private static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";

    private static String versionOf(String packageName) {
        Context context = AppContext.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static String gameVersion() {
        // The game's own package is always installed, so "" here means only that no versionName is
        // set.
        return versionOf(AppContext.getContext().getPackageName());
    }

    static String gameBoxVersion() {
        return versionOf(GAME_BOX_PACKAGE);
    }

    static void reportError(CallbackResult<?> error) {
        Logger.error("init failed: %s", error);
    }
}
