package cn.m4399.operate;

import android.app.Activity;

/**
 * Sets up logging: the game's debug switch turns the SDK's debug logs on.
 */
class DebugInitializer {
    void init(Activity activity, boolean debugEnabled) {
        // Both the mode label and forced logging follow the one switch.
        Logger.init(OperateSession.SDK_NAME, debugEnabled ? "debug" : "release");
        Logger.setForceLogging(debugEnabled);
    }
}
