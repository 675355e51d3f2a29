/*
 * Formats waterfall load results through LogUtils under the caller's tag, so they appear only in
 * debug mode; logFailed(tag, 2, 1, p, "timeout") writes "failed 2 time(s), index 1, <p>: timeout".
 */
package com.elvatix.library.util;

import com.elvatix.adunion.core.model.AdPosition;

/**
 * Logs the outcome of each load of a waterfall.
 */
public class AdLogger {

    public static void logLoaded(String tag, AdPosition position) {
        LogUtils.logTagged(tag, "loaded " + position);
    }

    public static void logFailed(String tag, int failCount, int index, AdPosition position, String msg) {
        LogUtils.logTagged(tag, "failed " + failCount + " time(s), index " + index + ", " + position + ": " + msg);
    }
}
