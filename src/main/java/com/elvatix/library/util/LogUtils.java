package com.elvatix.library.util;

import android.util.Log;

import com.elvatix.adunion.core.SdkContext;

/**
 * The SDK's log; it writes only in debug mode ({@code SdkContext.setDebugMode(true)}).
 */
public class LogUtils {
    private static final String TAG = "AdUnion";

    public static void log(String msg) {
        logTagged(TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        if (SdkContext.isDebugMode()) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
