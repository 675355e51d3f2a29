/*
 * Process-wide static holder for the SDK's Context, app id, debug flag and request environment,
 * shared by the config fetch and other SDK code. env starts as "1" and is replaced only when
 * applyEnvIfFileExists finds its marker file. setContext must come before getPackageName gives a
 * real name (it returns "" without a Context) and before applyEnvIfFileExists, which dereferences
 * the Context directly.
 */
package com.elvatix.adunion.core;

import android.content.Context;

import java.io.File;

public class SdkContext {
    private static Context context;
    private static boolean debugMode;
    private static String appId;
    private static String env = "1";

    public static void setContext(Context context) {
        SdkContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public static void setAppId(String appId) {
        SdkContext.appId = appId;
    }

    public static void setDebugMode(boolean debug) {
        SdkContext.debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getEnv() {
        return env;
    }

    public static String getVersion() {
        return "1.4.5.0";
    }

    /**
     * The path is resolved under the app's private files directory; for example, "flag" checks
     * <filesDir>/flag and sets env only when that file exists.
     */
    public static boolean applyEnvIfFileExists(String path, String env) {
        File file = new File(context.getFilesDir(), path);
        if (file.exists()) {
            SdkContext.env = env;
            return true;
        }
        return false;
    }


}
