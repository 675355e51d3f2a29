/*
 * One shared instance links the exclusive agent to OperateCenter. init stores the agent's
 * listener, applies the config to OperateCenter and starts its init, forwarding only the finish.
 * checkExclusive runs in the init chain: it reports the activation state from the session config
 * and always lets the chain continue. The feature flags read the exclusive section on each call.
 * Code redemption posts the type, user, code, game key and device to a fixed endpoint and passes
 * back the code and message.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The exclusive agent's side of the SDK: init through OperateCenter, the activation state and the
 * game-box features the platform's config turns on, and code redemption.
 */
class ExclusiveManager {
    private static final String USE_CODE_URL = "https://m.4399api.com/openapiv2/exclusive-useCode.html";
    private static final ExclusiveManager INSTANCE = new ExclusiveManager();
    /**
     * Set by init; while it is null, checkExclusive skips the activation report, so init must come
     * first for the agent to be told.
     */
    private ExclusiveAgent.OnInitGlobalListener listener;

    static ExclusiveManager getInstance() {
        return INSTANCE;
    }

    void init(Activity activity, OperateConfig config, final ExclusiveAgent.OnInitGlobalListener listener) {
        this.listener = listener;
        OperateCenter.getInstance().setConfig(config);
        OperateCenter.getInstance().init(activity, new OperateInitCallback() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                // isLogin and user are not forwarded; the agent only learns that init has
                // finished.
                listener.onInitFinished();
            }
        });
    }

    /**
     * In the init chain: tells the exclusive agent's listener the game's activation state.
     */
    void checkExclusive(Activity activity, Callback<Void> callback) {
        if (listener != null) {
            ConfigModel.Exclusive exclusive = config();
            listener.onActivationState(exclusive.state, exclusive.message);
        }
        // Reported as success whatever the state, so a game that is not activated still continues
        // the init chain; the state reaches only the listener.
        callback.onResult(CallbackResult.SUCCESS);
    }

    private ConfigModel.Exclusive config() {
        ConfigModel config = OperateSession.getInstance().getConfig();
        // A missing config gives a blank Exclusive, so every flag reads false, state reads 0 and
        // the strings are null.
        return config == null ? new ConfigModel.Exclusive() : config.exclusive;
    }

    boolean isActivityEnabled() {
        return config().activityEnabled;
    }

    boolean isHasActivity() {
        return config().hasActivity;
    }

    boolean isGameHubEnabled() {
        return config().gameHubEnabled;
    }

    boolean isGiftEnabled() {
        return config().giftEnabled;
    }

    boolean isHasGift() {
        return config().hasGift;
    }

    void openGameDetail(Activity activity) {
        new CouponActionHandler().toGameDetail().show(activity);
    }

    void openGameHub(Activity activity) {
        new CouponActionHandler().toGameForum().show(activity);
    }

    void openActivityDetailById(Activity activity, String activityMoreId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id such as "12a". An id
        // of "12" opens activity 12 with the config's activity URL.
        new CouponActionHandler().toActivityDetail(Integer.parseInt(activityMoreId), config().activityUrl).show(activity);
    }

    void openGiftDetailById(Activity activity, String giftMoreId) {
        new CouponActionHandler().toGiftDetail(Integer.parseInt(giftMoreId)).show(activity);
    }

    void useActivityCode(String uid, String code, OpeResultListener callback) {
        useCode("activity", uid, code, callback);
    }

    void useGiftCode(String uid, String code, OpeResultListener callback) {
        useCode("gift", uid, code, callback);
    }

    /**
     * type is "activity" or "gift", passed by the two public wrappers. The game key comes from
     * OperateCenter's config, so that config must already be set.
     */
    private void useCode(String type, String uid, String code, final OpeResultListener callback) {
        RequestBuilder.create()
                .url(USE_CODE_URL)
                .param("type", type)
                .param("uid", uid)
                .param("code", code)
                .param("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .param("device", OperateSession.getInstance().getDevice())
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        // Only the result's code and resolved message reach the listener; the
                        // response object itself is not passed on.
                        callback.onResult(result.code(), result.message());
                    }
                });
    }
}
