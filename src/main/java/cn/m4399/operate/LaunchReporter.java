/*
 * Sends one launch report to the platform with the game key, the device and the session state. The
 * result of send is not read.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Tells the platform the game was launched (once init has loaded the config).
 */
class LaunchReporter {
    private static final String LAUNCH_URL = "https://m.4399api.com/openapiv2/sdk-launch.html";

    /**
     * Needs OperateCenter's config to be set, because the game key is read from it without a null
     * check.
     */
    void report(Activity activity) {
        OperateSession session = OperateSession.getInstance();
        RequestBuilder.create()
                .url(LAUNCH_URL)
                .param("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .param("device", session.getDevice())
                .param("state", session.getSessionState().value)
                .send();
    }
}
