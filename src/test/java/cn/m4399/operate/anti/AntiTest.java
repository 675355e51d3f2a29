/*
 * Runs the anti-addiction flow under Robolectric against the PlatformServer that SdkTestSupport
 * starts. setUp publishes an anti and health config for the game, initialises the SDK and puts a
 * user in the session. Each test then either seeds the server's "anti" record for that uid
 * (player) or fixes the heartbeat body (answer), starts the anti manager and checks the dialog,
 * bubble or callback the heartbeat answer produces. Heartbeats are counted from the server's
 * request log, and the main looper's clock is moved by hand to reach interval beats and
 * countdowns. tearDown stops the manager, then the harness.
 */
package cn.m4399.operate.anti;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.HeartbeatResult;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkTestSupport;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.server.AntiEndpoints;
import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AntiTest {
    private SdkTestSupport sdk;
    private Activity game;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        // Heartbeats every 60 seconds, and answers must carry a sign made with
        // AntiEndpoints.SIGN_KEY. With fail_times 1 a single failed heartbeat brings up the health
        // popup with its retry and exit_popup buttons, which failedHeartbeatOffersARetry relies
        // on.
        JSONObject config = InitEndpoints.addGame(sdk.server, SdkTestSupport.GAME_KEY)
                .put("anti", new JSONObject().put("heartbeat_interval", 60).put("ptid", "p1")
                        .put("sign_key", AntiEndpoints.SIGN_KEY).put("sign_required", true))
                .put("health", new JSONObject().put("enabled", true).put("fail_times", 1).put("title", "连接异常")
                        .put("content", "防沉迷服务连接失败").put("buttons", new JSONArray()
                                .put(new JSONObject().put("name", "重试").put("action", "retry"))
                                .put(new JSONObject().put("name", "关闭").put("action", "exit_popup"))));
        InitEndpoints.setConfig(sdk.server, SdkTestSupport.GAME_KEY, config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(game, SdkTestSupport.GAME_KEY);
        // Init reports back asynchronously; the anti config is only in place once sdk.heard has an
        // entry.
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        user = new UserInfo();
        user.uid = "1001";
        user.state = "state-1001";
        user.accessToken = "token-1001";
        user.name = "player";
        // The user goes straight into the session instead of through a login, and each test passes
        // the same object to start and refresh.
        OperateSession.getInstance().setUser(user);
    }

    @After
    public void tearDown() {
        OperateSession.getInstance().antiManager().stop();
        sdk.stop();
    }

    /**
     * Sets what the server answers for this uid: the kind (guest, minor or adult) and the
     * remaining seconds, for example minor with 300 for the remaining-time bubble.
     */
    private void player(String kind, int remaining) {
        Map<String, String> state = new HashMap<>();
        state.put("kind", kind);
        state.put("remaining", String.valueOf(remaining));
        sdk.server.records("anti").put(user.uid, state);
    }

    /**
     * Passing Dialog.class accepts any dialog, which is how the health popup is awaited.
     */
    private Dialog started(Class<?> type) {
        OperateSession.getInstance().antiManager().start(user);
        assertTrue(waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * SDK view ids are resolved by name at run time through ResourceHelper.
     */
    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.id(id));
    }

    /** Every heartbeat gets this body, signed as the stand-in signs it. */
    private void answer(String body) {
        // The sign is the MD5 of the unsigned body followed by the key, spliced in before the
        // final brace, so the body must end in "}" and be signed before the field is added. The
        // route overrides player(), so every later heartbeat gets this same body.
        String signed = body.replaceAll("}$", ",\"sign\":\"" + Md5Utils.stringMd5(body + AntiEndpoints.SIGN_KEY) + "\"}");
        sdk.server.route("/online/heartbeat", r -> PlatformServer.Answer.text(200, signed));
    }

    /**
     * Tests compare this count after moving the clock, so it counts only heartbeat paths among all
     * logged requests.
     */
    private int beats() {
        int n = 0;
        for (PlatformServer.Request r : sdk.server.requests()) {
            n += r.path.equals("/online/heartbeat") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void guestRealNameDialogSubmitsAndCloses() {
        player("guest", 0);
        Dialog dialog = started(GuestAuthDialog.class);
        // The very first heartbeat already carries the session user's uid.
        assertEquals("1001", sdk.server.last("/online/heartbeat").param("uid"));
        ((EditText) view(dialog, "m4399_ope_id_edt_name")).setText("张三");
        ((EditText) view(dialog, "m4399_ope_id_edt_identify")).setText("11010519491231002X");
        assertTrue(view(dialog, "m4399_ope_id_tv_commit").isEnabled());
        view(dialog, "m4399_ope_id_tv_commit").performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals("11010519491231002X", sdk.server.last("/openapiv2/anti-realname.html").param("id_card"));
        // A successful real-name submit turns the server's record for this uid from guest into
        // adult.
        assertEquals("adult", sdk.server.records("anti").get(user.uid).get("kind"));
    }

    @Test
    public void wrongIdNumberKeepsTheDialogWithTheServersWarning() {
        player("guest", 0);
        Dialog dialog = started(GuestAuthDialog.class);
        ((EditText) view(dialog, "m4399_ope_id_edt_name")).setText("张三");
        ((EditText) view(dialog, "m4399_ope_id_edt_identify")).setText("110105194912310021");
        view(dialog, "m4399_ope_id_tv_commit").performClick();
        assertTrue(waitFor(() -> sdk.server.last("/openapiv2/anti-realname.html") != null));
        // Seeing the request is not enough; settle lets its answer be handled before the dialog is
        // checked to stay open with the server's warning.
        SdkTestSupport.settle();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) view(dialog, "m4399_ope_id_atv_warn_tip")).getText().toString().contains("有误"));
    }

    @Test
    public void minorOutOfTimeExitsTheGame() {
        player("minor", 0);
        Dialog dialog = started(AgaDialog.class);
        assertEquals("防沉迷提示", ((TextView) view(dialog, "m4399_id_tv_title")).getText().toString());
        view(dialog, "m4399_id_tv_positive").performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        // The positive button on an out-of-time minor both stops the manager and leaves the
        // session user invalid.
        assertFalse(OperateSession.getInstance().antiManager().isRunning());
        assertFalse(OperateSession.getInstance().getUser().isValid());
    }

    @Test
    public void heartbeatsFollowTheIntervalUntilLogout() {
        player("adult", 0);
        OperateSession.getInstance().antiManager().start(user);
        assertTrue(waitFor(() -> beats() == 1));
        SdkTestSupport.settle(); // the first answer is handled before the clock moves on
        // Sixty-five seconds of looper time cross the 60-second interval once, so exactly one more
        // beat is expected, and it reports a duration of 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(waitFor(() -> beats() == 2));
        assertEquals("60", sdk.server.last("/online/heartbeat").param("duration"));
        // Logout stops the manager at once; the 120 seconds that follow must not add a third beat.
        OperateCenter.getInstance().logout();
        assertFalse(OperateSession.getInstance().antiManager().isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        SdkTestSupport.settle();
        assertEquals(2, beats());
    }

    @Test
    public void aTouchOnTheLogoUnderAPopupOpensTheUserCenter() {
        player("minor", 0);
        Dialog dialog = started(AgaDialog.class);
        long t = SystemClock.uptimeMillis();
        // the logo sits at the left edge, half way down (0,205) of the 320x470 screen
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 215, 0));
        assertEquals(UserCenterFragment.class.getName(), shadowOf(game).getNextStartedActivity().getStringExtra("AbsActivity.KEY_FRAGMENT"));
    }

    @Test
    public void killProcessEndsTheGame() {
        player("minor", 0);
        Dialog dialog = started(AgaDialog.class);
        view(dialog, "m4399_id_tv_negative").performClick();
        // The negative button both kills the process, as ShadowProcess records it, and finishes
        // the game activity.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(game.isFinishing());
    }

    @Test
    public void promptCountsDownToTheNextPopup() {
        // With 2 seconds left a LoadingDialog counts down; 3 seconds of looper time pass its end,
        // and the AgaDialog follows.
        player("minor", 2);
        started(LoadingDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgaDialog));
    }

    @Test
    public void bubbleShowsTheRemainingTimeAndItsButtonOnlyClosesIt() {
        player("minor", 300);
        OperateSession.getInstance().antiManager().start(user);
        // The bubble is a view added to the game's window manager, not a dialog, so it is found
        // among ShadowWindowManagerImpl's views.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        TextView[] content = new TextView[1];
        assertTrue(waitFor(() -> {
            for (View v : windows.getViews()) {
                // Keeps the first content view found, since the lambda runs again on each poll.
                content[0] = content[0] != null ? content[0] : v.findViewById(ResourceHelper.id("m4399_ope_id_atv_content"));
            }
            return content[0] != null;
        }));
        // 300 remaining seconds appear as five minutes in the bubble text.
        assertTrue(content[0].getText().toString().contains("还剩5分钟"));
        content[0].getRootView().findViewById(ResourceHelper.id("m4399_ope_id_banner_action_positive")).performClick();
        SdkTestSupport.settle();
        assertFalse(windows.getViews().contains(content[0].getRootView()));
        // Closing the bubble only removes its window; the session user stays valid.
        assertTrue(OperateSession.getInstance().getUser().isValid());
    }

    @Test
    public void aBubbleButtonClosesItsOwnBubbleWhileASecondWaits() {
        player("minor", 300);
        OperateSession.getInstance().antiManager().start(user);
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        int content = ResourceHelper.id("m4399_ope_id_atv_content");
        assertTrue(waitFor(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(content) != null)));
        View first = windows.getViews().stream().filter(v -> v.findViewById(content) != null).findFirst().get();
        // A second heartbeat adds a second bubble; clicking the first one's button must remove
        // only the first root view.
        OperateSession.getInstance().antiManager().refresh(user, false, false, null);
        assertTrue(waitFor(() -> beats() == 2));
        SdkTestSupport.settle();
        first.findViewById(ResourceHelper.id("m4399_ope_id_banner_action_positive")).performClick();
        assertFalse(windows.getViews().contains(first));
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(content) != null));
    }

    @Test
    public void aDialogShownAgainByPopBackHandlesItsOwnButtons() throws Exception {
        // Popup B's close button uses pop_back, which should bring back the dialog it replaced.
        JSONObject next = new JSONObject().put("type", "check").put("title", "B")
                .put("close_button", new JSONObject().put("text", "返回").put("action", "pop_back"));
        // Code 201 shows check_dialog A. Its action button opens new_popups with next_key "b",
        // which is looked up in extras.
        answer(new JSONObject().put("code", 201).put("message", "ok").put("result", new JSONObject()
                .put("check_dialog", new JSONObject().put("title", "A")
                        .put("close_button", new JSONObject().put("text", "退出").put("action", "exit_game"))
                        .put("action_button", new JSONObject().put("text", "下一步").put("action", "new_popups").put("next_key", "b")))
                .put("extras", new JSONObject().put("b", next))).toString());
        Dialog first = started(ManualCheckDialog.class);
        view(first, "m4399_ope_id_btn_positive").performClick();
        // A hides while B shows; B's pop_back reshows A, and A's own exit button must still act on
        // A.
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        view(second, "m4399_ope_id_btn_negative").performClick();
        assertTrue(first.isShowing());
        view(first, "m4399_ope_id_btn_negative").performClick();
        assertFalse(first.isShowing());
    }

    @Test
    public void storedPlaytimeIsReportedWithTheFirstToken() {
        // Thirty seconds of play are stored for this uid before the manager starts.
        AntiPrefs.setCount(user.uid, 30);
        answer("{\"code\":100,\"message\":\"ok\",\"result\":{\"token\":\"t1\"}}");
        OperateSession.getInstance().antiManager().start(user);
        // The first heartbeat obtains token t1, and the stored 30 seconds go out on the second
        // heartbeat together with that token.
        assertTrue(waitFor(() -> beats() == 2));
        PlatformServer.Request report = sdk.server.last("/online/heartbeat");
        assertEquals("30 t1", report.param("duration") + " " + report.param("token"));
    }

    @Test
    public void tamperedAnswerIsRejected() {
        player("minor", 0);
        String body = "{\"code\":201,\"message\":\"ok\",\"result\":{\"dialog\":{\"title\":\"t\"}}}";
        String sign = Md5Utils.stringMd5(body + AntiEndpoints.SIGN_KEY);
        // The sign covers the body with code 201, but the code is then changed to 200, so
        // verification fails.
        String tampered = body.replace("201", "200").replaceAll("}$", ",\"sign\":\"" + sign + "\"}");
        sdk.server.route("/online/heartbeat", r -> PlatformServer.Answer.text(200, tampered));
        List<CallbackResult<HeartbeatResult>> got = new ArrayList<>();
        OperateSession.getInstance().antiManager().start(user);
        // The callback gets code 3 with the sign-failure string, and the tampered dialog is never
        // shown.
        OperateSession.getInstance().antiManager().refresh(user, false, false, got::add);
        assertTrue(waitFor(() -> !got.isEmpty()));
        assertFalse(got.get(0).isSuccess());
        assertEquals(3, got.get(0).getCode());
        assertEquals(ResourceHelper.getString("m4399_ope_anti_sign_validate_failure"), got.get(0).getMessage());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AgaDialog);
    }

    @Test
    public void anAnswerWithACodeAndNoResultReachesTheCaller() {
        player("adult", 0);
        // answer() signs this body too, so a code with no result passes verification and its 402
        // reaches the callback unchanged.
        answer("{\"code\":402,\"message\":\"token expired\"}");
        List<CallbackResult<HeartbeatResult>> got = new ArrayList<>();
        OperateSession.getInstance().antiManager().start(user);
        OperateSession.getInstance().antiManager().refresh(user, false, false, got::add);
        assertTrue(waitFor(() -> !got.isEmpty()));
        assertEquals(402, got.get(0).getCode());
    }

    @Test
    public void failedHeartbeatOffersARetry() {
        // The server setting points to an unreachable port so the first heartbeat fails; with
        // fail_times 1 the health popup shows the configured content.
        System.setProperty("operate.server", "http://127.0.0.1:1");
        player("minor", 3600);
        Dialog popup = started(Dialog.class);
        assertEquals("防沉迷服务连接失败", ((TextView) view(popup, "m4399_id_tv_message")).getText().toString());
        // The real server is restored before the retry button is pressed, so only the retry
        // reaches it and the log holds one beat.
        System.setProperty("operate.server", sdk.server.url());
        view(popup, "m4399_id_tv_negative").performClick();
        assertTrue(waitFor(() -> {
            // The retry's answer is handled on the main looper, so the clock is moved in 200 ms
            // steps inside the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !popup.isShowing();
        }));
        assertEquals(1, beats());
    }
}
