/*
 * Tests OperateCenter init through SdkTestSupport.init against the local server. The listener's
 * message, "init <logged in> <uid>" collected in sdk.heard, shows the outcome of each case: logged
 * out, a saved login restored, an unknown game key, and maintenance, upgrade and unknown upgrade
 * answers that hold or stop init. waitFor polls a condition until it holds, while settle lets
 * pending work run so the test can check that nothing more happened.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.m4399.operate.server.AccountEndpoints;
import cn.m4399.operate.server.InitEndpoints;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkTestSupport sdk;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void initLoggedOutFinishesWithoutUserAndRefusesASecondInit() {
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        // With no saved login the uid part is empty, which leaves a trailing space.
        assertEquals(Collections.singletonList("init false "), sdk.heard);
        // The client id comes from the server config, which returns "client-" followed by the key.
        assertEquals("client-" + SdkTestSupport.GAME_KEY, OperateSession.getInstance().getConfig().app.clientId);
        assertFalse(OperateCenter.getInstance().isLogin());
        assertTrue(OperateSession.getInstance().isInitialized());
        // The launch report is sent after init finishes, so it is awaited separately.
        assertTrue(waitFor(() -> sdk.server.last("/openapiv2/sdk-launch.html") != null));
        assertEquals(SdkTestSupport.GAME_KEY, sdk.server.last("/openapiv2/sdk-config.html").param("game_key"));

        // A second init is refused: there is no second callback and no second config request.
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        SdkTestSupport.settle();
        assertEquals(1, sdk.heard.size());
        assertEquals(1, sdk.server.requests().stream().filter(r -> r.path.equals("/openapiv2/sdk-config.html")).count());
    }

    @Test
    public void initWithASavedLoginLogsItInAgain() {
        AccountEndpoints.addUser(sdk.server, "1001", "alice", "pw").put("state", "s-1001");
        UserInfo saved = new UserInfo();
        saved.uid = "1001";
        saved.state = "s-1001";
        // A UserStore saved before init is what init reads the login from; the server then
        // receives the saved state "s-1001" in its oauth request.
        new UserStore().save(saved);

        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        assertEquals("init true 1001", sdk.heard.get(0));
        assertTrue(OperateCenter.getInstance().isLogin());
        assertEquals("Nick alice", OperateCenter.getInstance().getCurrentAccount().getNick());
        assertEquals("s-1001", sdk.server.last("/openapiv2/oauth.html").param("state"));
    }

    @Test
    public void configFailureToastsAndFinishesLoggedOut() {
        // An unknown key makes the config request fail with 404, which shows a toast, leaves the
        // session uninitialized and keeps the error.
        sdk.init(activity, "unknown-game");
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        assertEquals("init false ", sdk.heard.get(0));
        assertEquals(activity.getString(ResourceHelper.stringId("m4399_ope_init_config_error")), ShadowToast.getTextOfLatestToast());
        assertFalse(OperateSession.getInstance().isInitialized());
        assertEquals(404, OperateSession.getInstance().getInitError().code());
    }

    @Test
    public void maintainDialogHoldsInitUntilDismissed() throws Exception {
        JSONObject config = InitEndpoints.addGame(sdk.server, SdkTestSupport.GAME_KEY);
        // A cancelable maintenance notice holds init: after settling there is still no callback.
        config.put("maintain", new JSONObject().put("enabled", true).put("state", true).put("cancelable", true)
                .put("title", "Down for maintenance").put("url", "https://m.4399api.com/maintain.html"));
        InitEndpoints.setConfig(sdk.server, SdkTestSupport.GAME_KEY, config);
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaintainDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SdkTestSupport.settle();
        assertTrue(sdk.heard.isEmpty());

        // Cancelling the notice lets init finish, logged out.
        dialog.cancel();
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        assertEquals("init false ", sdk.heard.get(0));
    }

    @Test
    public void upgradeDialogHoldsInitUntilDismissed() {
        // A published version makes init show an upgrade AlertDialog and wait for it.
        InitEndpoints.publish(sdk.server, SdkTestSupport.GAME_KEY, 7, "1.7", false);
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(sdk.heard.isEmpty());

        // Declining the upgrade lets init finish, logged out.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
        assertEquals("init false ", sdk.heard.get(0));
    }

    @Test
    public void anUnknownUpgradeAnswerStopsInit() {
        // An upgrade answer init does not recognise stops it: no callback arrives and init never
        // completes.
        sdk.server.records("games").get(SdkTestSupport.GAME_KEY).put("upgrade", "denied");
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> sdk.server.last("/openapiv2/sdk-upgrade.html") != null));
        SdkTestSupport.settle();
        assertTrue(sdk.heard.isEmpty());
        assertFalse(OperateInitializer.isInitialized());
    }
}
