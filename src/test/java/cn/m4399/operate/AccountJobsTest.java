/*
 * Drives the account features through OperateCenter end to end. Each test starts a PlatformServer,
 * seeds one game and two users, resets the SDK's static state and builds a running game activity.
 * Pages the SDK starts are caught as intents and run by Robolectric; a web login is played by
 * posting the form to the server and handing its redirect to the page's WebView client. Results
 * arrive asynchronously, so checks poll through await, which also idles the main looper so posted
 * callbacks run. Login outcomes are read from one shared listener as "ok code uid" strings.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.main.bindphone.BindPhoneFragment;
import cn.m4399.operate.server.AccountEndpoints;
import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;

/** The account jobs through OperateCenter, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The game key is used both for the server's records and for the SDK config.
     */
    private static final String GAME = "account-game";
    private PlatformServer server;
    private JSONObject config;
    private ActivityController<Activity> gameController;
    private Activity game;
    /**
     * Init listener events in arrival order, as strings like "switch true 1002".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The latest login result; awaitLogin empties it, so each result is read once.
     */
    private final AtomicReference<String> login = new AtomicReference<>();
    /**
     * The last page started through startedPage, kept so a test can pause or destroy it.
     */
    private ActivityController<OperateActivity> page;
    /**
     * Joins ok, code and uid with spaces; a failed login has an empty uid, which gives "false 25 "
     * with a trailing space.
     */
    private final OperateCenter.OnLoginFinishedListener listener = (ok, code, user) -> login.set(ok + " " + code + " " + user.getUid());

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so records one test changes never reach another.
        server = PlatformServer.start();
        // The server's URL is set as operate.server for this test only; tearDown clears it.
        System.setProperty("operate.server", server.url());
        // Every test starts with terms id terms-2; theAgreementStep later raises it.
        config = InitEndpoints.addGame(server, GAME).put("protocol_id", "terms-2");
        AccountEndpoints.addUser(server, "1001", "alice", "pw-a");
        AccountEndpoints.addUser(server, "1002", "bob", "pw-b");
        // SDK state is static, so the init state, session, login permission and login flag are
        // reset before each test; serverCodes606To609 turns login off, and without
        // setLoginEnabled(true) later tests would inherit that.
        OperateInitializer.sState = 0;
        OperateSession.getInstance().reset();
        OperateSession.getInstance().setLoginEnabled(true);
        LoginState.update(false, null);
        // This runs in both setUp and tearDown, so no test starts with a banner already marked as
        // showing.
        bannerGone();
        // setup() takes the game activity through create, start and resume.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server stops.
        System.clearProperty("operate.server");
        server.stop();
        bannerGone();
    }

    /** A banner's view never attaches under Robolectric: one shown stays "showing" and queues the next. */
    private static void bannerGone() throws Exception {
        // isShowing is static, so the reflective set passes null as its target.
        java.lang.reflect.Field showing = cn.m4399.operate.component.BannerWindow.class.getDeclaredField("isShowing");
        showing.setAccessible(true);
        showing.set(null, false);
    }

    private static <T> T await(Callable<T> value) throws Exception {
        T v = null;
        // This allows up to 500 polls 10 ms apart, about 5 seconds, idling the main looper between
        // them. It returns null when time runs out, and the caller's assertion reports that.
        for (int i = 0; i < 500 && (v = value.call()) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
    }

    private void init() throws Exception {
        // The config goes to the server at init time, so a test can change it first, as the game
        // box and popup tests do.
        InitEndpoints.setConfig(server, GAME, config);
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(game).setGameKey(GAME).build());
        OperateCenter.getInstance().init(game, new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                events.add("init " + isLogin);
            }

            @Override
            public void onUserAccountLogout(boolean switched) {
                events.add("logout " + switched);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean switched, User user) {
                events.add("switch " + switched + " " + user.getUid());
            }
        });
        // Waits until init reports not logged in; condition lambdas return true or null, since
        // null means not yet.
        assertNotNull(await(() -> events.contains("init false") ? true : null));
    }

    private String awaitLogin() throws Exception {
        // getAndSet(null) consumes the result, so a second awaitLogin waits for a new login
        // instead of rereading the old one.
        return await(() -> login.getAndSet(null));
    }

    /** The activity the SDK started last, running. */
    private OperateActivity startedPage(Activity from) throws Exception {
        // Waits for the SDK to start an activity from the given one, then runs that intent as an
        // OperateActivity.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        page = Robolectric.buildActivity(OperateActivity.class, intent).setup();
        return page.get();
    }

    private static Fragment page(OperateActivity activity) {
        // The fragment in the page's container, so a test can call into it.
        return activity.getSupportFragmentManager().findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    /** What the login page does: the player's form posted, the page redirected to the oauth callback. */
    private void submitLoginPage(OperateActivity page, String username, String password) throws Exception {
        // Plays the page's part: posts the credentials straight to the server with redirects off,
        // so the Location header holds the callback URL the WebView would load.
        HttpURLConnection form = (HttpURLConnection) new URL(server.url() + "/openapi/login.html").openConnection();
        form.setInstanceFollowRedirects(false);
        // setDoOutput makes this a POST; reading the header is what sends it.
        form.setDoOutput(true);
        form.getOutputStream().write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String callback = form.getHeaderField("Location");
        WebView web = page.findViewById(ResourceHelper.id("m4399_native_webview"));
        // The page's client must take over the callback URL and return true; the login continues
        // from there.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
    }

    private void webLogin(String username, String password) throws Exception {
        OperateCenter.getInstance().login(game, listener);
        submitLoginPage(startedPage(game), username, password);
    }

    /** The dialog showing with the view id. */
    private Dialog dialogWith(String id) throws Exception {
        return await(() -> {
            // Only the latest dialog is checked, so a test waits for its dialogs one at a time.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(ResourceHelper.id(id)) != null ? d : null;
        });
    }

    private static void click(Dialog dialog, String id) {
        // If the dialog lacks the view, findViewById gives null and this throws
        // NullPointerException.
        dialog.findViewById(ResourceHelper.id(id)).performClick();
    }

    @Test
    public void loginOnTheWebPage() throws Exception {
        init();
        webLogin("alice", "pw-a");
        // A web login as alice answers ok with code 16 and uid 1001, and is saved in the user
        // store.
        assertEquals("true 16 1001", awaitLogin());
        assertTrue(OperateCenter.getInstance().isLogin());
        assertEquals("alice", OperateCenter.getInstance().getCurrentAccount().getName());
        assertEquals("1001", OperateSession.getInstance().userStore().load().uid);
        // setServer accepts "12"; "x1" is then refused, leaving "12" and showing the server error
        // toast once the looper is idled.
        OperateCenter.getInstance().setServer("12");
        assertEquals("12", OperateSession.getInstance().getUser().server);
        OperateCenter.getInstance().setServer("x1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", OperateSession.getInstance().getUser().server);
        assertEquals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_api_account_server_error")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAtOnceWithTheSessionsState() throws Exception {
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        // The web page is destroyed and the game paused and resumed before the second login.
        page.pause().stop().destroy();
        gameController.pause().resume();
        // This login needs no page: no activity starts, and the oauth request names alice in
        // usernames.
        OperateCenter.getInstance().login(game, listener);
        assertEquals("true 16 1001", awaitLogin());
        assertEquals("alice", server.last("/openapiv2/oauth.html").param("usernames"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // Advancing the main clock 1100 ms lets the delayed greeting appear; it is found among the
        // window manager's views.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        boolean greeted = false;
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Activity.WINDOW_SERVICE));
        for (android.view.View v : windows.getViews()) {
            greeted |= v instanceof TextView && "Welcome back, Nick alice".equals(((TextView) v).getText().toString());
        }
        assertTrue(greeted);
    }

    @Test
    public void loginThroughTheGameBox() throws Exception {
        // Game box login is preferred in the config and the box's package is installed, both
        // before init.
        config.put("game_box", new JSONObject().put("preferred", true));
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        shadowOf(game.getPackageManager()).installPackage(box);
        init();
        OperateCenter.getInstance().login(game, listener);
        OperateActivity host = startedPage(game);
        // The host page starts the box's OAUTH action for a result, passing the game key.
        Intent oauth = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter.action.OAUTH", oauth.getAction());
        assertEquals(GAME, oauth.getStringExtra("game_key"));
        // Answering RESULT_OK with uid 1002, its refresh token from the server and a device id
        // logs in as 1002 and finishes the host.
        shadowOf(host).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("uid", "1002")
                .putExtra("refresh_token", AccountEndpoints.gameBoxToken(server, "1002")).putExtra("udid", "udid-9"));
        assertEquals("true 16 1002", awaitLogin());
        assertTrue(host.isFinishing());
    }

    @Test
    public void loginFailsOrIsCancelled() throws Exception {
        // With the game's login set to closed, login answers 25; once that is removed the page
        // opens, and backing out of it answers 18.
        server.records("games").get(GAME).put("login", "closed");
        init();
        OperateCenter.getInstance().login(game, listener);
        assertEquals("false 25 ", awaitLogin());
        server.records("games").get(GAME).remove("login");
        OperateCenter.getInstance().login(game, listener);
        startedPage(game).onBackPressed();
        assertEquals("false 18 ", awaitLogin());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void switchAccount() throws Exception {
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        // Switching while alice is logged in opens the login page again; logging in as bob reports
        // the switch with uid 1002.
        OperateCenter.getInstance().switchAccount(game, listener);
        submitLoginPage(startedPage(game), "bob", "pw-b");
        assertEquals("true 16 1002", awaitLogin());
        assertTrue(events.contains("switch true 1002"));
        // Alice's state is cleared on the server asynchronously, hence the await; the store then
        // holds bob.
        assertNotNull(await(() -> server.records("users").get("1001").get("state") == null ? true : null));
        assertEquals("1002", OperateSession.getInstance().userStore().load().uid);
    }

    @Test
    public void logout() throws Exception {
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        // Logout clears alice's server state, the current account and the store, and reports a
        // logout with switched false.
        OperateCenter.getInstance().logout();
        assertNotNull(await(() -> server.records("users").get("1001").get("state") == null ? true : null));
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
        assertNull(OperateSession.getInstance().userStore().load());
        assertTrue(events.contains("logout false"));
    }

    @Test
    public void bindPhoneAndItsState() throws Exception {
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        AtomicReference<String> answer = new AtomicReference<>();
        // Answers are joined as "code message"; "0 " is code 0 with an empty message.
        OpeResultListener state = (code, message) -> answer.set(code + " " + message);
        OperateCenter.getInstance().checkBindPhoneState(state);
        assertEquals("0 ", await(answer::get));
        answer.set(null);
        OperateCenter.getInstance().bindPhone(game, state);
        // The page bindPhone opens holds a BindPhoneFragment; its result 2 with "bound" finishes
        // the page and the caller gets code 0 with that message, read without await, so it must
        // already be set.
        OperateActivity bind = startedPage(game);
        ((BindPhoneFragment) page(bind)).onResult(2, "bound");
        assertTrue(bind.isFinishing());
        page.destroy();
        assertEquals("0 bound", answer.getAndSet(null));
        // Once the server records a phone for alice, the state check answers 2, and bindPhone
        // answers 2 with the already-bound text.
        server.records("users").get("1001").put("phone", "13800000000");
        OperateCenter.getInstance().checkBindPhoneState(state);
        assertEquals("2 ", await(answer::get));
        answer.set(null);
        OperateCenter.getInstance().bindPhone(game, state);
        assertEquals("2 " + ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_bind_phone_has_bound")), await(answer::get));
    }

    @Test
    public void theAgreementStep() throws Exception {
        // The login window label has a cancel and an ok button; here the navigate button is the
        // cancel one.
        AccountEndpoints.setLabel(server, "sdk_login_window", new JSONObject().put("content", "Terms").put("tips", "Read them")
                .put("btn_ok", new JSONObject().put("name", "Agree").put("func", "ok"))
                .put("btn_cancel", new JSONObject().put("name", "Disagree").put("func", "cancel")));
        init();
        OperateCenter.getInstance().login(game, listener);
        // Refusing answers 24 and sends no oauth request.
        click(dialogWith("m4399_ope_id_btn_navigate"), "m4399_ope_id_btn_navigate");
        assertEquals("false 24 ", awaitLogin());
        assertNull(server.last("/openapiv2/oauth.html"));
        OperateCenter.getInstance().login(game, listener);
        // Agreeing leads on to the login page.
        click(dialogWith("m4399_ope_id_btn_positive"), "m4399_ope_id_btn_positive");
        submitLoginPage(startedPage(game), "alice", "pw-a");
        assertEquals("true 16 1001", awaitLogin());
        // the saved login logs in again (init) without the terms notice: they were agreed to
        AtomicReference<String> again = new AtomicReference<>();
        // AccountHelper.dispatch with TYPE_1 repeats the saved login; with terms-2 already agreed,
        // no notice request is sent.
        AccountHelper.dispatch(game, OperateSession.getInstance().getUser(), AccountHelper.TYPE_1, r -> again.set(r.isSuccess() + " " + r.getData().uid));
        assertEquals("true 1001", await(again::get));
        assertNull(server.last("/openapiv2/protocol-notice.html"));
        // new terms: the notice asks first
        InitEndpoints.setConfig(server, GAME, config.put("protocol_id", "terms-3"));
        // The terms id is raised both on the server and in the session's config, so the next
        // repeat shows the notice.
        OperateSession.getInstance().getConfig().protocol.id = "terms-3";
        again.set(null);
        AccountHelper.dispatch(game, OperateSession.getInstance().getUser(), AccountHelper.TYPE_1, r -> again.set(r.isSuccess() + " " + r.getData().uid));
        click(dialogWith("m4399_ope_id_atv_content"), "m4399_id_tv_positive");
        assertEquals("true 1001", await(again::get));
        // The notice request carries terms-2, the id in effect at login, not terms-3.
        assertEquals("terms-2", server.last("/openapiv2/protocol-notice.html").param("protocol"));
    }

    @Test
    public void quittingAtTheAgreementDeletesOnlyTheSdksCache() throws Exception {
        // Here the cancel button's func is kill_process.
        AccountEndpoints.setLabel(server, "sdk_login_window", new JSONObject().put("content", "Terms").put("tips", "Read them")
                .put("btn_ok", new JSONObject().put("name", "Agree").put("func", "ok"))
                .put("btn_cancel", new JSONObject().put("name", "Quit").put("func", "kill_process")));
        init();
        // A game file in the app's cache dir and a file under the SDK's cache path; mkdirs is
        // needed because that path may not exist yet.
        File saved = new File(game.getCacheDir(), "save.dat"), sdk = new File(OperateSession.getInstance().getCachePath(), "x");
        sdk.getParentFile().mkdirs();
        assertTrue(saved.createNewFile() && sdk.createNewFile());
        OperateCenter.getInstance().login(game, listener);
        click(dialogWith("m4399_ope_id_btn_navigate"), "m4399_ope_id_btn_navigate");
        // Quitting at the terms deletes the SDK's file but keeps the game's.
        assertFalse(sdk.exists());
        assertTrue(saved.exists());
    }

    @Test
    public void aLoginThePlatformRefusesIsBlocked() throws Exception {
        // A refused user reaches the check step and is stopped there.
        server.records("users").get("1001").put("refused", "This account is suspended");
        init();
        webLogin("alice", "pw-a");
        // The refusal shows as a toast with the server's text; the listener is never called and no
        // account becomes current.
        assertNotNull(await(() -> "This account is suspended".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertNull(login.get());
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
        // The check request carried the state the server holds for alice.
        assertEquals(server.records("users").get("1001").get("state"), server.last("/openapiv2/oauth-loginCheck.html").param("state"));
    }

    @Test
    public void theOauthAnswerCodes() throws Exception {
        Map<String, String> alice = server.records("users").get("1001");
        // Alice needs a captcha check and bob a sync confirm.
        alice.put("check", "verify");
        alice.put("captcha", "4321");
        server.records("users").get("1002").put("check", "sync");
        init();
        // 607: the login page; 103: the code is asked for, and the login repeated with it
        webLogin("alice", "pw-a");
        // The typed code matches the server's captcha 4321 and is then sent with the callback
        // request.
        Dialog verify = dialogWith("m4399_ope_id_et_captcha");
        ((EditText) verify.findViewById(ResourceHelper.id("m4399_ope_id_et_captcha"))).setText("4321");
        click(verify, "m4399_id_tv_positive");
        assertEquals("true 16 1001", awaitLogin());
        assertEquals("4321", server.last("/openapi/oauth-callback.html").param("captcha"));
        // 102: the synced account is confirmed first
        OperateCenter.getInstance().logout();
        webLogin("bob", "pw-b");
        Dialog sync = dialogWith("m4399_id_tv_title");
        // The confirm dialog is titled "Your account" before bob is logged in.
        assertEquals("Your account", ((TextView) sync.findViewById(ResourceHelper.id("m4399_id_tv_title"))).getText().toString());
        click(sync, "m4399_id_tv_positive");
        assertEquals("true 16 1002", awaitLogin());
        // any other code fails the login
        OperateCenter.getInstance().logout();
        OperateCenter.getInstance().login(game, listener);
        WebView web = startedPage(game).findViewById(ResourceHelper.id("m4399_native_webview"));
        // A callback with an unknown code, handed to the page's client directly, fails the login
        // with 25.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.sdk.example/openapi/oauth-callback.html?code=forged");
        assertEquals("false 25 ", awaitLogin());
    }

    @Test
    public void serverCodes606To609() throws Exception {
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        // Removing alice's state makes the server reject her session.
        server.records("users").get("1001").remove("state");
        AtomicReference<String> answer = new AtomicReference<>();
        OperateCenter.getInstance().bindPhone(game, (code, message) -> answer.set(code + " " + message));
        // bindPhone answers 3 with the server's message, turns login off, toasts the message once
        // the looper idles, and broadcasts an action ending in close.user.center.html.dialog.
        assertEquals("3 login expired, please log in again", await(answer::get));
        assertFalse(OperateSession.getInstance().isLoginEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login expired, please log in again", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getAction().endsWith("close.user.center.html.dialog"));
        answer.set(null);
        OperateCenter.getInstance().checkBindPhoneState((code, message) -> answer.set(code + " " + message));
        // The state check answers the same rejection with code 6.
        assertEquals("6 login expired, please log in again", await(answer::get));
    }

    @Test
    public void theLoginInterceptPopup() throws Exception {
        // The popup is enabled and set to dismiss on login, and its label has one Log in button.
        config.put("pop_logo_style", new JSONObject().put("enabled", true).put("dismiss_on_login", true));
        AccountEndpoints.setLabel(server, "sdk_login_popup", new JSONObject().put("title", "Please log in").put("content", "Save your game")
                .put("buttons", new org.json.JSONArray().put(new JSONObject().put("name", "Log in").put("func", "login"))));
        init();
        // It shows after init alone, without a login call.
        Dialog popup = dialogWith("m4399_id_tv_title");
        assertEquals("Please log in", ((TextView) popup.findViewById(ResourceHelper.id("m4399_id_tv_title"))).getText().toString());
        click(popup, "m4399_id_tv_positive");
        submitLoginPage(startedPage(game), "alice", "pw-a");
        // Logging in through it both logs in and dismisses the popup.
        assertNotNull(await(() -> OperateCenter.getInstance().isLogin() && !popup.isShowing() ? true : null));
    }

    @Test
    public void aNoticeAfterLogin() throws Exception {
        // Notice 7 is seeded with a title and content.
        Map<String, String> notice = server.records("notices").computeIfAbsent("7", k -> new java.util.HashMap<>());
        notice.put("title", "Maintenance");
        notice.put("content", "Tonight at ten");
        init();
        webLogin("alice", "pw-a");
        awaitLogin();
        // The notice dialog shows after login with a do-not-show box.
        Dialog dialog = dialogWith("m4399_ope_id_cb_select_not_tip");
        assertEquals("Maintenance", ((TextView) dialog.findViewById(ResourceHelper.id("m4399_ope_id_atv_title"))).getText().toString());
        ((android.widget.CheckBox) dialog.findViewById(ResourceHelper.id("m4399_ope_id_cb_select_not_tip"))).setChecked(true);
        click(dialog, "m4399_ope_id_base_dialog_iv_close");
        // Checking the box and closing the dialog records alice's uid in the notice's closed_by on
        // the server.
        assertNotNull(await(() -> String.valueOf(notice.get("closed_by")).contains("1001") ? true : null));
    }
}
