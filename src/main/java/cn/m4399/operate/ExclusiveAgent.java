package cn.m4399.operate;

import android.app.Activity;

/**
 * 独家游戏专供类
 */
public class ExclusiveAgent {
    /**
     * 设置初始化监听
     */
    public interface OnInitGlobalListener extends OpeInitedListener {
        /**
         * 激活结果回调接口
         *
         * @param code 激活结果
         * @param msg  返回的消息
         */
        void onActivationState(int code, String msg);
    }

    /**
     * 初始化 运营中心
     *
     * @param activity             宿主 Activity
     * @param config               初始化配置
     * @param onInitGlobalListener 初始化回调监听
     */
    public static void init(Activity activity, OperateConfig config,
            OnInitGlobalListener onInitGlobalListener) {
        // All state and checks are handled by ExclusiveManager; this class only forwards calls to
        // it.
        ExclusiveManager.getInstance().init(activity, config, onInitGlobalListener);
    }

    /**
     * 某款游戏的活动是否开启
     *
     * @return true 表示开启
     */
    @Deprecated
    public static boolean isActivityEnabled() {
        return ExclusiveManager.getInstance().isActivityEnabled();
    }

    /**
     * 盒子是否有活动可领取
     *
     * @return true 表示有可领取
     */
    @Deprecated
    public static boolean isHasActivity() {
        return ExclusiveManager.getInstance().isHasActivity();
    }

    /**
     * 某款游戏的游戏圈是否开启
     *
     * @return true 表示开启
     */
    @Deprecated
    public static boolean isGameHubEnabled() {
        return ExclusiveManager.getInstance().isGameHubEnabled();
    }

    /**
     * 打开游戏详情页
     *
     * @param activity 宿主 Activity
     */
    @Deprecated
    public static void openGameDetail(Activity activity) {
        ExclusiveManager.getInstance().openGameDetail(activity);
    }

    /**
     * 打开游戏圈
     *
     * @param activity 宿主 Activity
     */
    @Deprecated
    public static void openGameHub(Activity activity) {
        ExclusiveManager.getInstance().openGameHub(activity);
    }

    /**
     * 打开活动详情页
     *
     * @param activity       Activity
     * @param activityMoreId 对应的更多活动id
     */
    @Deprecated
    public static void openActivityDetailById(Activity activity, String activityMoreId) {
        ExclusiveManager.getInstance().openActivityDetailById(activity, activityMoreId);
    }

    /**
     * 打开礼包详情页
     *
     * @param activity   Activity 对象
     * @param giftMoreId 对应的更多礼包id
     */
    @Deprecated
    public static void openGiftDetailById(Activity activity, String giftMoreId) {
        ExclusiveManager.getInstance().openGiftDetailById(activity, giftMoreId);
    }

    /**
     * 某款游戏的礼包是否开启
     *
     * @return true 表示开启
     */
    @Deprecated
    public static boolean isGiftEnabled() {
        return ExclusiveManager.getInstance().isGiftEnabled();
    }

    /**
     * 盒子是否有礼包可领取
     *
     * @return true 表示有可领取
     */
    @Deprecated
    public static boolean isHasGift() {
        return ExclusiveManager.getInstance().isHasGift();
    }

    /**
     * 领取独家活动码
     *
     * @param userId   用户 ID
     * @param actCode  活动码
     * @param callback 回调
     */
    public static void useActivityCode(String userId, String actCode, final OpeResultListener callback) {
        // The callback is passed through unchanged, so the result code and message come from
        // ExclusiveManager.
        ExclusiveManager.getInstance().useActivityCode(userId, actCode, callback);
    }

    /**
     * 领取独家礼包码
     *
     * @param userId   用户 ID
     * @param giftCode 礼包码
     * @param callback 回调
     */
    public static void useGiftCode(String userId, String giftCode, final OpeResultListener callback) {
        // Works the same way as useActivityCode, but sends a gift code instead.
        ExclusiveManager.getInstance().useGiftCode(userId, giftCode, callback);
    }
}
