package com.mbridge.msdk;

import android.content.Context;

/**
 * Stand-in for the Mintegral ad SDK's start-up entry (the SDK can't be had here): keeps the app id and key its ads need
 * and the personalised-ads switch.
 */
public final class MBridgeSDK {
    private static volatile String appId;
    private static volatile String appKey;
    private static volatile boolean personalized = true;

    public static void init(Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        MBridgeSDK.appId = appId;
        MBridgeSDK.appKey = appKey;
    }

    /** The app id the SDK is started with; null until started with an id and a key. */
    public static String getAppId() {
        return appKey == null || appKey.isEmpty() ? null : appId;
    }

    public static void setPersonalized(boolean personalized) {
        MBridgeSDK.personalized = personalized;
    }

    public static boolean isPersonalized() {
        return personalized;
    }
}
