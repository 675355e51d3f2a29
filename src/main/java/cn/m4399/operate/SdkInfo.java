package cn.m4399.operate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package facts about the host game and the game box app.
 */
public class SdkInfo {
    private static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";

    public static PackageInfo getPackageInfo() {
        // The host game's own package; null only if the package manager cannot find it.
        return packageInfo(AppContext.getContext().getPackageName());
    }

    /**
     * The installed game box's version name, "" when it is not installed.
     */
    public static String getGameBoxVersion() {
        PackageInfo info = packageInfo(GAME_BOX_PACKAGE);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(String packageName) {
        try {
            // Flags 0 fill only the basic package fields; a package not installed gives null.
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
