package cn.m4399.operate;

import android.app.Activity;

public class AdGame {
    /**
     * 获取 sdk 运营中心版本号
     *
     * @return 运营中心版本号
     */
    public static String getVersion() {
        return OperateCenter.getVersion();
    }

    /**
     * 初始化运营中心
     *
     * @param activity             宿主 Activity
     * @param config               初始化配置
     * @param initCallbackListener 初始化回调监听
     */
    public static void init(Activity activity, OperateConfig config,
            final OpeInitedListener initCallbackListener) {
        // The config is stored before init runs, because OperateCenter.init reads it back through
        // getConfig().
        OperateCenter.getInstance().setConfig(config);
        OperateCenter.getInstance().init(activity, new OperateInitCallback() {
            @Override
            public void onInitFinished(boolean isSwitchedAccount, User user) {
                // Account-switch and user details are dropped here; the listener is called without
                // arguments and must not be null.
                initCallbackListener.onInitFinished();
            }
        });
    }
}
