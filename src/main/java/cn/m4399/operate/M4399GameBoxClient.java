/*
 * Initializes the operate center for the game box client. It checks the listener, stores the
 * config, starts init forwarding only the finish event, then initializes the pad flavor.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.flavor.pad.PadFlavor;

public class M4399GameBoxClient {
    /**
     * 初始化运营中心
     *
     * @param activity             宿主 Activity
     * @param config               初始化配置
     * @param initCallbackListener 初始化回调监听
     */
    public static void init(final Activity activity, OperateConfig config,
            final OpeInitedListener initCallbackListener) {
        // Checked before the config is stored, so a null listener leaves OperateCenter untouched.
        if (initCallbackListener == null) {
            throw new IllegalArgumentException("OpeInitedListener must not be null");
        }

        OperateCenter.getInstance().setConfig(config);
        OperateCenter.getInstance().init(activity, new OperateInitCallback() {
            @Override
            public void onInitFinished(boolean isSwitchedAccount, User user) {
                initCallbackListener.onInitFinished();
            }
        });

        // Runs right after init is started, not from its callback.
        PadFlavor.init(activity);
    }
}
