/*
 * Keeps one session object for the whole process, reached through getInstance. loadConfig sends
 * the game key, SDK version and device JSON to the config endpoint. On success it stores the
 * config, on failure it stores the error, and then it calls back. isInitialized turns true only
 * once a config has arrived. setUser replaces the current user, saves it through the user store
 * and notifies observers. The pop logo is added as an observer when the object is built, so every
 * user change makes it show or hide. Device info is set up on the first device query and reused
 * after that.
 */
package cn.m4399.operate;

import android.app.Activity;

import java.util.Observable;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The SDK's session: server config, current user, device info, current Activity and the parts
 * the account, anti-addiction, recharge and user-center code call.
 */
public class OperateSession extends Observable {
    public static final String SDK_NAME = "4399OperateSDK";
    public static final int DEFAULT_ORIENTATION = -1;
    private static final String VERSION = "2.43.0";
    static final String CONFIG_URL = "https://m.4399api.com/openapiv2/sdk-config.html";
    /**
     * Built when the class loads, so the instance initializer further down has already added the
     * logo observer before any caller can reach the session.
     */
    private static final OperateSession INSTANCE = new OperateSession();

    private final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Becomes true on the first loadedDeviceInfo call, so deviceInfo.init runs at most once.
     */
    private boolean deviceReady;
    private ConfigModel config;
    /**
     * Set from the last failed config load; a later success sets config but leaves this value as
     * it was.
     */
    private CallbackResult<Void> initError;
    /**
     * Never null: it starts as an empty UserInfo, and setUser puts an empty one in place of null.
     */
    private UserInfo user = new UserInfo();
    private Activity activity;
    private AppStateTracker stateTracker;
    private final UserStore userStore = new UserStore();
    public Buttons buttons;
    public SessionInfo info = new SessionInfo();

    public static class Buttons {
        public String firstName, firstUrl, secondName, secondUrl;
    }

    public static class SessionInfo {
        public String otherLoginText, accountLoginText;
    }

    public static OperateSession getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    // ---- door ----

    public void loadConfig(Activity activity, final Callback<Void> callback) {
        // The activity is stored before the request, so getActivity already returns it while the
        // config loads. The state tracker is made only on the first call, so later calls keep the
        // tracker of the first activity.
        this.activity = activity;
        if (stateTracker == null) {
            stateTracker = new AppStateTracker(activity);
        }
        OperateConfig settings = OperateCenter.getInstance().getConfig();
        RequestBuilder.create()
                .url(CONFIG_URL)
                .param("game_key", settings.getGameKey())
                .param("sdk_version", VERSION)
                .param("device", getDevice())
                .execute(ConfigModel.class, new Callback<ConfigModel>() {
                    @Override
                    public void onResult(CallbackResult<ConfigModel> result) {
                        // On failure any earlier config stays in place. Either way the caller gets
                        // the request's outcome with no data.
                        if (result.isSuccess()) {
                            config = result.data();
                        } else {
                            initError = new CallbackResult<>(result);
                        }
                        callback.onResult(new CallbackResult<Void>(result));
                    }
                });
    }

    public CallbackResult<Void> getInitError() {
        return initError;
    }

    /**
     * The saved login, if any, is logged in again silently; the callback gets the session's user
     * either way.
     */
    public void loadUserInfo(Activity activity, final Callback<UserInfo> callback) {
        UserInfo saved = userStore().load();
        // With no saved login, or an invalid one, this answers success at once with the current
        // user, which may be the empty one.
        if (saved == null || !saved.isValid()) {
            callback.onResult(new CallbackResult<>(CallbackResult.CODE_OK, true, "", user));
            return;
        }
        // The reply keeps the dispatch result's outcome but carries the session's user as read
        // when the reply arrives, not the user the dispatch returned.
        AccountHelper.dispatch(activity, saved, AccountHelper.TYPE_1, new Callback<UserInfo>() {
            @Override
            public void onResult(CallbackResult<UserInfo> result) {
                callback.onResult(new CallbackResult<>(result, user));
            }
        });
    }

    public UserStore userStore() {
        return userStore;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public ConfigModel getConfig() {
        return config;
    }

    public ConfigModel.GameInfo getGameInfo() {
        return config == null ? null : config.gameInfo;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        // Null means logout: an empty UserInfo is saved and sent to observers in its place, and
        // PopLogoWindow then re-checks isValid to decide whether to show or hide.
        this.user = user == null ? new UserInfo() : user;
        userStore.save(this.user);
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(this.user);
    }

    public void removeObserver(java.util.Observer o) {
        deleteObserver(o);
    }

    private DeviceInfo loadedDeviceInfo() {
        if (!deviceReady) {
            // The flag is set before init runs, so an init that throws is not tried again.
            deviceReady = true;
            deviceInfo.init();
        }
        return deviceInfo;
    }

    public String getDevice() {
        return loadedDeviceInfo().getDeviceInfoJson();
    }

    public String deviceOf(String uid) {
        return loadedDeviceInfo().toJsonWithUid(uid);
    }

    public String getDeviceId() {
        return loadedDeviceInfo().getDeviceId();
    }

    public String getUdId() {
        return loadedDeviceInfo().getUdid();
    }

    public void setUdid(String udid) {
        loadedDeviceInfo().saveUdid(udid);
    }

    public String channel() {
        return loadedDeviceInfo().getChannel();
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SessionState getSessionState() {
        // Makes a new SessionState on each call, built from the current user's state.
        return new SessionState(user.state);
    }

    public AppStateTracker getStateTracker() {
        return stateTracker;
    }

    public boolean isInBackground() {
        // False until loadConfig has created the tracker.
        return stateTracker != null && stateTracker.isInBackground();
    }

    public void resetButtons() {
        // Puts in a blank set of button texts; buttons stays null until this is called or the
        // field is assigned.
        buttons = new Buttons();
    }

    // ---- account ----
    private static final String REFRESH_URL = "https://m.4399api.com/openapiv2/oauth-getinfobyrefresh.html";
    private static final String LOGIN_CHECK_URL = "https://m.sdk-api.example/openapiv2/oauth-loginCheck.html";
    private final LoginChecker loginChecker = new LoginChecker();
    private boolean loginEnabled = true;
    private OpeResultListener resultListener;

    public LoginState getAccount() {
        return LoginState.get();
    }

    /** Forgets the user (the saved login too). */
    public void reset() {
        setUser(null);
    }

    public boolean isSessionAlive() {
        // Alive here only means a config has been loaded, the same as isInitialized; the user is
        // not looked at.
        return isInitialized();
    }

    public String getCachePath() {
        // Only builds the path of a folder named SDK_NAME under the app cache dir; the folder is
        // not created here.
        return new java.io.File(AppContext.getContext().getCacheDir(), SDK_NAME).getAbsolutePath();
    }

    public LoginChecker loginChecker() {
        return loginChecker;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(boolean enabled) {
        loginEnabled = enabled;
    }

    /** Logs in with the refresh token the game box handed back for uid. */
    public void refreshLogin(String refreshToken, String uid, Callback<cn.m4399.operate.account.OauthModel> callback) {
        // The device JSON is built for the given uid rather than for the current session user.
        RequestBuilder.create().url(REFRESH_URL)
                .param("refresh_token", refreshToken)
                .param("device", deviceOf(uid))
                .execute(cn.m4399.operate.account.OauthModel.class, callback);
    }

    /** The game's listener of the bind-phone page. */
    public OpeResultListener resultListener() {
        return resultListener;
    }

    public void setResultListener(OpeResultListener listener) {
        resultListener = listener;
    }

    /** The check a login passes before LoginManager reports it: the platform passes it or refuses it. */
    public static class LoginChecker {
        /**
         * Holds whether the last check request succeeded; reset clears it and setPassed can also
         * set it directly.
         */
        private boolean passed;

        public void setPassed(boolean passed) {
            this.passed = passed;
        }

        public void check(UserInfo user, final Callback<LoginCheckResult> callback) {
            // Sends the device JSON and the user's state; passed is updated from the reply before
            // the caller's callback runs.
            RequestBuilder.create().url(LOGIN_CHECK_URL).param("device", getInstance().getDevice()).param("state", user.state)
                    .execute(LoginCheckResult.class, new Callback<LoginCheckResult>() {
                        @Override
                        public void onResult(CallbackResult<LoginCheckResult> result) {
                            passed = result.isSuccess();
                            callback.onResult(result);
                        }
                    });
        }

        public void reset() {
            passed = false;
        }
    }

    // ---- anti ----
    private final cn.m4399.operate.anti.AntiManager antiManager = new cn.m4399.operate.anti.AntiManager();
    private final cn.m4399.operate.anti.TouchTracker touchTracker = new cn.m4399.operate.anti.TouchTracker();

    public cn.m4399.operate.anti.AntiManager antiManager() {
        return antiManager;
    }

    public cn.m4399.operate.anti.TouchTracker touchTracker() {
        return touchTracker;
    }

    public Lifecycle getLifecycle() {
        // Makes a new inner object on each call; finish uses whatever activity the session holds
        // when finish is called.
        return new Lifecycle();
    }

    /** The game's activities: finish() ends them all, before the process goes. */
    public class Lifecycle {
        public void finish() {
            if (activity != null) {
                // finishAffinity finishes this activity and the ones below it in the current task
                // that share its affinity.
                activity.finishAffinity();
            }
        }
    }

    // ---- recharge ----
    private final cn.m4399.operate.coupon.DelayedCouponManager couponManager =
            new cn.m4399.operate.coupon.DelayedCouponManager();

    public cn.m4399.operate.coupon.DelayedCouponManager getCouponManager() {
        return couponManager;
    }

    // ---- extension ----
    private final PopLogoWindow popLogo = new PopLogoWindow();
    private final CouponState couponState = new CouponState();
    private final AccountManager accountManager = new AccountManager();
    private static final String OAUTH_URL = "https://m.gameapi.example/openapiv2/oauth.html";

    {
        // This instance initializer runs while INSTANCE is built, so the logo receives every
        // setUser notification.
        addObserver(popLogo);
    }

    /** The floating logo, off while the user center covers the game. */
    public PopLogoWindow getLifecycleHelper() {
        return popLogo;
    }

    public CouponState getCouponState() {
        return couponState;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    /** The current login's token; fails when no user is logged in. */
    public void fetchToken(Callback<OauthToken> callback) {
        boolean valid = user.isValid();
        // Answers at once. A valid user gives code 200, success, and a token made from the user's
        // state; otherwise it gives code 606, failure and null data.
        callback.onResult(new CallbackResult<>(valid ? 200 : 606, valid, "", valid ? new OauthToken(user.state) : null));
    }

    /** Logs in again with a live login's token: a new login, its user as the platform now has it (e.g. a new real name). */
    public class AccountManager {
        /**
         * The UserInfo parsed from the last login reply; refreshUser reads it.
         */
        private UserInfo latest;

        public void login(OauthToken token, boolean history, boolean silent, final Callback<UserInfo> callback) {
            RequestBuilder.create().url(OAUTH_URL).param("device", getDevice()).param("token", token.state)
                    .execute(JsonResponse.class, new Callback<JsonResponse>() {
                        @Override
                        public void onResult(CallbackResult<JsonResponse> result) {
                            int code = result.getCode();
                            // A new UserInfo is made for each reply. It is parsed only when the
                            // request succeeded with code 100 or 200; otherwise it stays empty,
                            // and refreshUser acts on it only if it is valid.
                            latest = new UserInfo();
                            if (result.isSuccess() && (code == 100 || code == 200)) {
                                latest.parse(result.getData().getJson());
                            }
                            callback.onResult(new CallbackResult<>(result, latest));
                        }
                    });
        }

        /** Makes the user of the last login the logged-in one (game's account, heartbeat, logo), unreported. */
        public void refreshUser() {
            // setUser saves the user and notifies observers first; then the login state is updated
            // and the anti-addiction run starts, all with the same user.
            if (latest != null && latest.isValid()) {
                setUser(latest);
                LoginState.update(true, latest.toUser());
                antiManager.start(latest);
            }
        }
    }

    /** Whether a coupon came that the user center has not shown yet. */
    public static class CouponState {
        /**
         * False until setNew is called; nothing in this class sets it back.
         */
        private boolean isNew;

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }
    }
}
