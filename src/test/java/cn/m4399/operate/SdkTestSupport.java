package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;

/**
 * For tests that run the SDK as a game does: the stand-in platform with a game, a fresh SDK (its
 * process-wide state as at process start) and waits that idle the main looper.
 */
public class SdkTestSupport {
    public static final String GAME_KEY = "test-game";
    public final PlatformServer server;
    /** What the init listener heard: "init true|false uid", "logout ..", "switch ..". */
    public final List<String> heard = new ArrayList<>();

    public SdkTestSupport() throws Exception {
        // Reset first, so no state from an earlier test reaches the new server.
        resetSdk();
        server = PlatformServer.start();
        // The SDK reads this property to find its server; it must be set before init.
        System.setProperty("operate.server", server.url());
        InitEndpoints.addGame(server, GAME_KEY);
    }

    public void stop() {
        server.stop();
        // Cleared so a later test does not reach this stopped server.
        System.clearProperty("operate.server");
    }

    /** The SDK's process-wide state as a new process has it. */
    static void resetSdk() throws Exception {
        // Each field gets the value it has at process start; anything left out keeps its state
        // across tests.
        OperateInitializer.sState = 0;
        OperateSession session = OperateSession.getInstance();
        set(session, "config", null);
        set(session, "user", new UserInfo());
        set(session, "stateTracker", null);
        set(session, "deviceReady", false);
        set(null, AppHeartbeat.class.getDeclaredField("started"), false);
        set(ExclusiveManager.getInstance(), "listener", null);
        set(session, "loginEnabled", true);
        set(null, cn.m4399.operate.component.BannerWindow.class.getDeclaredField("isShowing"), false);
        // getInstance is not public, so it is reached by reflection.
        Method queue = Class.forName("cn.m4399.operate.component.BannerQueue").getDeclaredMethod("getInstance");
        queue.setAccessible(true);
        ((java.util.Collection<?>) queue.invoke(null)).clear();
    }

    /**
     * Looks the field up on the target's runtime class only, so it fails for a null target or an
     * inherited field; static fields go through the Field overload.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        set(target, target.getClass().getDeclaredField(name), value);
    }

    private static void set(Object target, Field field, Object value) throws Exception {
        field.setAccessible(true);
        field.set(target, value);
    }

    public OperateConfig config(Activity activity, String gameKey) {
        return new OperateConfig.Builder(activity).setGameKey(gameKey).build();
    }

    /** OperateCenter's setConfig and init, as a game calls them; the listener writes to heard. */
    public void init(Activity activity, String gameKey) {
        OperateCenter.getInstance().setConfig(config(activity, gameKey));
        OperateCenter.getInstance().init(activity, new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                heard.add("init " + isLogin + " " + user.getUid());
            }

            @Override
            public void onUserAccountLogout(boolean isSwitchedAccount) {
                heard.add("logout " + isSwitchedAccount);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isSwitchedAccount, User user) {
                heard.add("switch " + isSwitchedAccount + " " + user.getUid());
            }
        });
    }

    /** Idles the main looper for a short while, for what should not happen. */
    public static void settle() {
        // Fifteen rounds of idle and a 20 ms sleep: about 300 ms. An interrupt ends it early.
        for (int i = 0; i < 15; i++) {
            waitFor(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 250 rounds of 20 ms make the five seconds. The looper is idled before each check, so
        // main-thread work posted so far runs first; an already-true condition costs one idle and
        // no sleep.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt counts as the condition not holding.
                return false;
            }
        }
        return false;
    }
}
