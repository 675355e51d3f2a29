package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.RechargeManager;

public class SingleGame {
    /**
     * 充值/发货相关回调
     */
    public interface OnDeliveringGoodsListener {
        /**
         * 充值/发货相关回调
         *
         * @param order    OrderFinished对象
         * @return 返回“发货结果”:true/false
         */
        boolean onDelivering(OrderFinished order);
    }

    /**
     * 检测游戏更新
     *
     * @param activity 宿主 Activity
     */
    public static void doCheck(Activity activity, UpgradeProgress<UpgradeInfo> listener) {
        // Same as OperateCenter.doCheck. The static form lets callers skip getInstance.
        OperateFacade.doCheck(activity, listener);
    }

    /**
     * 下载检测到的更新
     *
     * @param upgradeInfo 检测更新得到的信息
     */
    public static void doDownload(UpgradeInfo upgradeInfo, UpgradeProgress<Void> listener) {
        OperateFacade.doDownload(upgradeInfo, listener);
    }

    /**
     * 安装 apk
     *
     * @param upgradeInfo 检测更新得到的信息
     */
    public static void doInstall(UpgradeInfo upgradeInfo, UpgradeProgress<Void> listener) {
        OperateFacade.doInstall(upgradeInfo, listener);
    }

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
     * @param activity             宿主  Activity
     * @param config               初始化配置
     * @param initCallbackListener 初始化回调监听
     */
    public static void init(Activity activity, OperateConfig config,
            final OpeInitedListener initCallbackListener) {
        // The config must be set before init, because OperateCenter.init reads it back. A null
        // listener only fails later, inside the callback.
        OperateCenter.getInstance().setConfig(config);
        OperateCenter.getInstance().init(activity, new OperateInitCallback() {
            @Override
            public void onInitFinished(boolean isSwitchedAccount, User user) {
                // The login flag and user are dropped, so the caller is only told that init
                // finished.
                initCallbackListener.onInitFinished();
            }
        });
    }

    /**
     * 充值
     *
     * @param activity         父 Activity
     * @param order            订单
     * @param yepOrderListener 监听 {@link #recharge} 业务支付结果回调
     */
    public static void recharge(Activity activity, Order order,
            OperateCenter.OnRechargeFinishedListener yepOrderListener) {
        // This goes through OperateCenter, so the call follows the same RechargeManager path as
        // direct recharge calls.
        OperateCenter.getInstance().recharge(activity, order, yepOrderListener);
    }

    /**
     * 充值/发货相关回调
     *
     * @param action 回调 {@link OnDeliveringGoodsListener}
     */
    public static void setDeliveringGoodsListener(final OnDeliveringGoodsListener action) {
        // The boolean returned by the listener is the delivery result for each completed order.
        // This registration is global on RechargeManager.
        RechargeManager.getInstance().addDeliveryListener(action);
    }
}
