package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Facts about the device and its system.
 */
public class SystemInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int apiLevel = sdkInt;
    public static final String model = Build.MODEL;
    public static final String version = Build.VERSION.RELEASE;

    /**
     * The active network's type name ("WIFI", "MOBILE" ...), or "NONE" when not connected.
     */
    public static String networkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected yet also counts as NONE.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
