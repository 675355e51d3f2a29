/*
 * Gives each extension test a game activity whose player is already logged in. Before each test it
 * registers the game on the local platform server with customer service, coupon, game box and
 * circle settings, adds the player and saves a matching login, then runs SDK init and waits until
 * init reports that player. The helpers idle the main looper for asynchronous answers, register a
 * game box package in Robolectric's package manager, and read the next started intent, the opened
 * SDK page, the latest dialog or a JavaScript bridge call. After each test the player logs out and
 * the server stops.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.server.AccountEndpoints;
import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;

/**
 * A game activity whose player is logged in (a saved login, logged in again by init) against the
 * stand-in server; the game box app is installed only when a test installs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase {
    /**
     * Package the game box is registered under; installGameBox installs it together with a single
     * router activity.
     */
    static final String BOX = "com.m4399.gamecenter";
    static final String GAME_KEY = SdkTestSupport.GAME_KEY;
    static final String UID = "4399001";
    protected SdkTestSupport support;
    protected PlatformServer server;
    /**
     * Map returned by AccountEndpoints.addUser for this player; startGame sets its state so that
     * it matches the saved login.
     */
    protected Map<String, String> player;
    protected Activity game;
    protected ActivityController<Activity> gameController;
    /**
     * Controller of the OperateActivity last built by openedPage; it stays null until a test calls
     * openedPage.
     */
    protected ActivityController<OperateActivity> page;

    @Before
    public void startGame() throws Exception {
        support = new SdkTestSupport();
        server = support.server;
        JSONObject config = InitEndpoints.addGame(server, GAME_KEY)
                .put("update", new JSONObject().put("enabled", false))
                .put("customer", new JSONObject().put("enabled", true).put("switched", true)
                        .put("enter_url", "https://m.sdkapi.example/kf.html").put("url", "https://m.sdkapi.example/kf.html"))
                .put("coupon", new JSONObject().put("list_url", "https://m.sdkapi.example/coupons.html"))
                .put("game_box", new JSONObject().put("gift_route", "com.m4399.gamecenter.action.ROUTER").put("forum_id", 77))
                .put("circle", new JSONObject().put("circle_id", 55))
                .put("login_orientation", new JSONObject().put("game_box_url", "https://m.4399api.com/openapiv2/sdk-apk.html?game_key=" + GAME_KEY));
        // These game_info ids are the circle_id and forums_id extras that the forum detail intent
        // carries (55 and 66).
        config.getJSONObject("game_info").put("circle_id", 55).put("forums_id", 66);
        InitEndpoints.setConfig(server, GAME_KEY, config);
        player = AccountEndpoints.addUser(server, UID, "player", "secret");
        // The server record and the saved UserInfo share uid and state "state-1", so init can log
        // this player in again and report "init true 4399001".
        player.put("state", "state-1");
        UserInfo saved = new UserInfo();
        saved.uid = UID;
        saved.state = "state-1";
        // The login must be saved before init runs, because init logs in again from this stored
        // login.
        OperateSession.getInstance().userStore().save(saved);
        OperateSession.getInstance().getLifecycleHelper().setEnabled(true);
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        support.init(game, GAME_KEY);
        // setUp blocks here, so every test starts with init finished and the player logged in.
        await(() -> support.heard.contains("init true " + UID));
    }

    @After
    public void stopServer() {
        // Logged out, the player leaves nothing running (anti-addiction, the logo) for the next test.
        OperateCenter.getInstance().logout();
        support.stop();
    }

    /** Idles the main looper until condition holds (network answers arrive on it), at most 5 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of idling plus a 10 ms sleep cap the wait at about 5 s; the check after the
        // loop fails the test with "timed out" if the condition still does not hold.
        for (int i = 0; i < 500; i++) {
            // Idling before each check runs the callbacks posted to the main looper, which is
            // where network answers are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** The game box app with an activity for each action (a scheme "m4399" is the deep link). */
    static void installGameBox(String version, String... actions) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BOX;
        info.versionName = version;
        pm.installPackage(info);
        ComponentName router = new ComponentName(BOX, BOX + ".Router");
        // Every action is attached to this one router activity, so any installed action resolves
        // to the game box package.
        pm.addActivityIfNotPresent(router);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action.equals("m4399") ? Intent.ACTION_VIEW : action);
            if (action.equals("m4399")) {
                filter.addDataScheme("m4399");
            }
            if (action.equals(Intent.ACTION_MAIN)) {
                // The launcher category is what lets the package manager find a launch intent for
                // the package, which startGameBox relies on.
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            pm.addIntentFilterForActivity(router, filter);
        }
    }

    Intent started() {
        // Takes the next intent the game activity started, or null if there is none; each call
        // consumes one intent.
        return shadowOf(game).getNextStartedActivity();
    }

    /** The SDK activity the game started, created. */
    OperateActivity openedPage() {
        Intent intent = started();
        // Fails unless the next started intent targets OperateActivity; the activity is then built
        // from that intent, so its extras choose the fragment shown.
        assertTrue(intent != null && OperateActivity.class.getName().equals(intent.getComponent().getClassName()));
        page = Robolectric.buildActivity(OperateActivity.class, intent).setup();
        return page.get();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Calls a JS interface method the page would call. */
    static Object js(WebView web, String name, String method, Object... args) throws Exception {
        // Looks the bridge up by the name the page's script would use, then calls the first public
        // method with a matching name and argument count; the arguments are passed unchanged, so
        // their types must fit that method.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // Reached only when no method with that name and argument count exists.
        throw new NoSuchMethodException(name + "." + method);
    }
}
