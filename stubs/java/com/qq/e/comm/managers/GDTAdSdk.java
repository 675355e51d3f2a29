package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent GDT ad SDK's start-up entry (the SDK can't be had here): keeps the app id its ads need
 * and the personalised-ads switch.
 */
public final class GDTAdSdk {
    private static volatile String appId;
    private static volatile boolean personalized = true;

    public static void init(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        GDTAdSdk.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setPersonalized(boolean personalized) {
        GDTAdSdk.personalized = personalized;
    }

    public static boolean isPersonalized() {
        return personalized;
    }
}
