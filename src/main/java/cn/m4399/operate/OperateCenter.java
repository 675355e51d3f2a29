package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.recharge.RechargeManager;

import java.util.Map;

/**
 * 运营中心主类
 */
public class OperateCenter {
    private static OperateCenter instance;

    /**
     * 充值结果回调
     */
    public interface OnRechargeFinishedListener {
        /**
         * 充值支付结果回调
         *
         * @param isSuccessful true：充值成功
         *                     false：充值失败
         * @param stateCode    状态码
         * @param stateMessage 状态消息
         */
        void onRechargeFinished(boolean isSuccessful, int stateCode, String stateMessage);
    }

    private OperateConfig config;

    private OnInitGlobalListener initListener;

    /**
     * 初始化监听器
     */
    public interface OnInitGlobalListener {
        /**
         * 初始化监听器
         *
         * @param isLogin 用户是否已登录
         * @param user    用户信息
         */
        void onInitFinished(boolean isLogin, User user);

        /**
         * 用户已注销监听器
         *
         * @param isSwitchedAccount 是否切换账号
         */
        void onUserAccountLogout(boolean isSwitchedAccount);

        /**
         * 切换账号监听器
         *
         * @param isSwitchedAccount 是否切换用户成功
         * @param user              切换账号成功后的用户信息
         */
        void onSwitchUserAccountFinished(boolean isSwitchedAccount, User user);
    }

    /**
     * 获取当前登录账号信息
     */
    public interface OnLoginFinishedListener {
        /**
         * 当前登录账号信息
         *
         * @param isLogin true：登录成功
         *                false：登录失败
         * @param errCode 错误码
         * @param user    当前登录账号
         */
        void onLoginFinished(boolean isLogin, int errCode, User user);
    }

    /**
     * 是否需要退出游戏
     */
    public interface OnQuitGameListener {
        /**
         * 退出游戏回调
         *
         * @param needQuitGame true：需要退出游戏
         *                     false: 不需要退出游戏
         */
        void onQuitGame(boolean needQuitGame);
    }

    private OperateCenter() {
    }

    /**
     * 获取 Operate Center 单例对象
     *
     * @return OperateCenter 单例对象
     */
    public static OperateCenter getInstance() {
        // Creation happens inside the lock, so concurrent first calls share one instance. The
        // return outside the lock reads the static field after creation.
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }
        return instance;
    }

    /**
     * 获取当前 sdk 版本号
     *
     * @return 运营中心版本号
     */
    public static String getVersion() {
        return OperateSession.getSdkVersion();
    }

    /**
     * 弹出实名绑定框
     *
     * @param activity Activity 对象
     */
    public void bindPhone(Activity activity, OpeResultListener callback) {
        OperateFacade.bindPhone(activity, callback);
    }

    /**
     * 查询绑定手机状态
     */
    public void checkBindPhoneState(final OpeResultListener operateCenterResultListener) {
        OperateFacade.checkBindPhoneState(operateCenterResultListener);
    }

    /**
     * 检测游戏更新
     *
     * @param activity 宿主 Activity
     */
    public void doCheck(Activity activity, UpgradeProgress<UpgradeInfo> listener) {
        OperateFacade.doCheck(activity, listener);
    }

    /**
     * 下载检测到的更新
     *
     * @param upgradeInfo 检测更新得到的信息
     */
    public void doDownload(UpgradeInfo upgradeInfo, UpgradeProgress<Void> listener) {
        OperateFacade.doDownload(upgradeInfo, listener);
    }

    /**
     * 安装 apk
     *
     * @param upgradeInfo 检测更新得到的信息
     */
    public void doInstall(UpgradeInfo upgradeInfo, UpgradeProgress<Void> listener) {
        OperateFacade.doInstall(upgradeInfo, listener);
    }

    /**
     * 获取 SDK 配置信息
     *
     * @return CenterConfig 对象
     */
    public OperateConfig getConfig() {
        return config;
    }

    /**
     * 获取当前登录账号信息
     *
     * @return 当前登录账号信息
     */
    public User getCurrentAccount() {
        return OperateFacade.getCurrentAccount();
    }

    /**
     * 获取初始化监听
     *
     * @return initListener
     */
    public final OnInitGlobalListener getOnInitGlobalListener() {
        return initListener;
    }

    /**
     * 单机游戏调用，运营中心登录相关
     *
     * @param parentActivity
     *            父 Activity
     * @param callbackListener
     *            回调对象
     */
    public void init(Activity parentActivity, OnInitGlobalListener callbackListener) {
        // The listener is saved before init starts, so getOnInitGlobalListener returns it even
        // while init is still running.
        this.initListener = callbackListener;

        // Uses whatever config setConfig stored earlier. If setConfig was never called, this
        // passes null.
        OperateFacade.init(parentActivity, getConfig(), callbackListener);
    }

    /**
     * 运营中心用户是否已登录
     *
     * @return 是否有登录用户
     */
    public boolean isLogin() {
        return OperateFacade.isLogin();
    }

    /**
     * 登录接口
     *
     * @param parentActivity
     *            父 Activity
     * @param listener
     *            结果回调
     */
    public void login(Activity parentActivity, OnLoginFinishedListener listener) {
        OperateFacade.login(parentActivity, listener);
    }

    /**
     * 注销当前账号
     */
    public void logout() {
        OperateFacade.logout();
    }

    /**
     * 充值
     *
     * @param parentActivity 父 Activity
     * @param money          金额
     * @param mark           订单标记
     * @param commodity      商品名称
     * @param listener       业务支付结果回调
     */
    public void recharge(Activity parentActivity, int money, String mark, String commodity,
            OnRechargeFinishedListener listener) {
        // The Order constructor reads supportExcess from the current config, so setConfig should
        // be called before this.
        recharge(parentActivity, new Order(money, mark).commodity(commodity), listener);
    }

    /**
     * 充值
     *
     * @param parentActivity 父 Activity
     * @param order          订单
     * @param listener       监听 {@link #recharge} 业务支付结果回调
     */
    public void recharge(Activity parentActivity, Order order, OnRechargeFinishedListener listener) {
        RechargeManager.getInstance().recharge(parentActivity, order, listener);
    }

    /**
     * 举报违规
     *
     * @param activity    Activity 对象
     * @param information 违规信息
     */
    public void reportViolation(Activity activity, Map<String, String> information) {
        OperateFacade.reportViolation(activity, information);
    }

    /**
     * 设置 SDK 配置信息
     *
     * @param config 运营中心配置信息
     */
    public void setConfig(OperateConfig config) {
        this.config = config;
    }

    /**
     * 设置游戏服务器 id，参数为该用户所选服务器 id
     */
    public void setServer(String id) {
        // Does nothing and only logs when there is no config or the session is not initialized.
        // This also covers the case where the process was restarted and the state was lost.
        if (getInstance().getConfig() == null || !OperateSession.getInstance().isInitialized()) {
            Logger.debug("not init or sdk process is killed,method:setServer()");
            return;
        }

        AccountHelper.setUserId(id);
    }

    /**
     * 设置是否支持超额付款
     *
     * @deprecated 使用 {@link OperateConfig.Builder#setSupportExcess(boolean)} 替换
     */
    @Deprecated
    public void setSupportExcess(boolean support) {
        // Throws NullPointerException if setConfig has not been called. It changes the shared
        // config in place, so orders created after this call pick up the new value.
        config.supportExcess = support;
    }

    /**
     * 是否退出游戏
     *
     * @param parentActivity
     *            父 Activity
     * @param listener
     *            结果回调
     */
    public void shouldQuitGame(Activity parentActivity, OnQuitGameListener listener) {
        OperateFacade.shouldQuitGame(parentActivity, listener);
    }

    /**
     * 打开指定活动详情页
     *
     * @param activity Activity 对象
     * @param position 0开始的位置，对于可能存在多个活动的情况
     * @param actMorId 活动分页id
     */
    public void showActivityDetail(Activity activity, int position, String actMorId) {
        // position starts at 0 and chooses among several activities under actMorId.
        OperateFacade.showActivityDetail(activity, position, actMorId);
    }

    /**
     * 打开代金券
     *
     * @param parentActivity
     *            父 Activity
     */
    public void showCoupon(Activity parentActivity) {
        OperateFacade.showCoupon(parentActivity);
    }

    /**
     * 打开评论页
     *
     * @param activity Activity 对象
     */
    public void showGameCommentArea(Activity activity) {
        OperateFacade.showGameCommentArea(activity);
    }

    /**
     * 打开游戏详情页
     *
     * @param activity Activity 对象
     */
    public void showGameDetail(Activity activity) {
        OperateFacade.showGameDetail(activity);
    }

    /**
     * 打开游戏论坛页
     *
     * @param activity Activity 对象
     */
    public void showGameForum(Activity activity) {
        OperateFacade.showGameForum(activity);
    }

    /**
     * 打开指定游戏论坛页
     *
     * @param activity Activity 对象
     * @param position 0开始的位置
     */
    public void showGameForumDetail(Activity activity, int position) {
        // position starts at 0.
        OperateFacade.showGameForumDetail(activity, position);
    }

    /**
     * 打开礼包页
     *
     * @param activity Activity 对象
     */
    public void showGift(Activity activity) {
        OperateFacade.showGift(activity);
    }

    /**
     * 打开盒子首页
     *
     * @param activity Activity 对象
     */
    public void startGameBox(Activity activity) {
        OperateFacade.startGameBox(activity);
    }

    /**
     * 注销，重新登录游戏账号
     *
     * @param parentActivity    父 Activity
     * @param listener          结果回调
     */
    public void switchAccount(Activity parentActivity, OnLoginFinishedListener listener) {
        OperateFacade.switchAccount(parentActivity, listener);
    }

}
