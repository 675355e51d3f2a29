package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's entry (the SDK can't be had here): start-up with the app id its ads need, the ad
 * manager and the personalised-ads switch.
 */
public final class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();
    private static volatile String appId;
    private static volatile boolean personalized = true;

    public static void init(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        TTAdSdk.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static void setPersonalized(boolean personalized) {
        TTAdSdk.personalized = personalized;
    }

    public static boolean isPersonalized() {
        return personalized;
    }
}
