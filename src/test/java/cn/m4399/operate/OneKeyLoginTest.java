/*
 * Runs OperateCenter.login against the test server with the phone-state permission granted, a line
 * number set and a chosen SIM operator, then checks whether the SDK opens WoLoginActivity or
 * OperateActivity. setUp resets the process-wide SDK state and the provider's pre-login fields,
 * registers the game with a client_id, and waits for init to report before any test logs in.
 * loginWithSim is the shared entry point: it sets the operator, starts the login and idles the
 * main looper until a page is started or the callback fires. The one-key tests then drive that
 * page's views and compare the result strings the callback collected.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.account.onekey.wo.WoAuthProvider;
import cn.m4399.operate.account.onekey.wo.WoLoginActivity;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.server.InitEndpoints;

/** OperateCenter.login on a device whose carrier pre-login succeeds (one-key page) or fails (other routes). */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private SdkTestSupport sdk;
    private Activity game;
    /**
     * Each login callback appends "ok code uid", so a whole outcome is checked with one string
     * comparison.
     */
    private final List<String> results = new ArrayList<>();

    /** A new process: no SDK state, no pre-login yet. */
    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        // The record that addGame returns gets a client_id before it is stored as the game's
        // config.
        InitEndpoints.setConfig(sdk.server, SdkTestSupport.GAME_KEY,
                InitEndpoints.addGame(sdk.server, SdkTestSupport.GAME_KEY).put("client_id", "client-1"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("18612345678");
        // The provider is held by the OperateManager singleton and outlives a test, so its
        // pre-login manager's status is set to null and its initialized flag to false. Without
        // this, a pre-login result from an earlier test would decide this test's route.
        Field manager = WoAuthProvider.class.getDeclaredField("preLoginManager");
        manager.setAccessible(true);
        Field status = manager.getType().getDeclaredField("status");
        status.setAccessible(true);
        status.set(manager.get(OperateManager.getInstance().getProvider()), null);
        Field initialized = WoAuthProvider.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(OperateManager.getInstance().getProvider(), false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(game, SdkTestSupport.GAME_KEY);
        // Login starts only once the init listener has heard something, that is, once init has
        // finished.
        assertTrue(waitFor(() -> !sdk.heard.isEmpty()));
    }

    @After
    public void tearDown() {
        OperateSession.getInstance().antiManager().stop();
        sdk.stop();
    }

    private Intent loginWithSim(String operator) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(operator);
        OperateCenter.getInstance().login(game, (ok, code, user) -> results.add(ok + " " + code + " " + user.getUid()));
        // A one-slot array lets the lambda keep the intent. The assignment runs inside the poll
        // because getNextStartedActivity removes the intent it returns. The method returns null
        // when the callback answered before any page started.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null || !results.isEmpty()));
        return next[0];
    }

    @Test
    public void oneKeyLoginWithAUnicomSim() {
        Intent page = loginWithSim("46001");
        assertEquals(WoLoginActivity.class.getName(), page.getComponent().getClassName());
        WoLoginActivity screen = Robolectric.buildActivity(WoLoginActivity.class, page).setup().get();
        // The masked number keeps the first three and the last four digits of 18612345678 and
        // masks the middle four.
        assertEquals("186****5678", text(screen, "ct_account_insensitive_phone"));
        assertEquals("短信验证码登录", text(screen, "m4399_ope_id_tv_other_login"));
        ((CheckBox) screen.findViewById(ResourceHelper.id("ct_auth_privacy_checkbox"))).setChecked(true);
        screen.findViewById(ResourceHelper.id("ct_account_login_btn")).performClick();
        assertTrue(waitFor(() -> !results.isEmpty()));
        // The callback must report success, code 16 and the uid from the server. The finishing
        // page, the session's user and a heartbeat request then show that the login took effect.
        assertEquals("true 16 112345678", results.get(0));
        assertTrue(screen.isFinishing());
        assertEquals("112345678", OperateSession.getInstance().getUser().uid);
        assertNotNull(sdk.server.last("/online/heartbeat"));
    }

    @Test
    public void oneKeyLoginWithAChinaTelecomSim() {
        // For operator 46003 the started intent is built straight into the one-key page, with the
        // same masked number and the same successful result.
        WoLoginActivity screen = Robolectric.buildActivity(WoLoginActivity.class, loginWithSim("46003")).setup().get();
        assertEquals("186****5678", text(screen, "ct_account_insensitive_phone"));
        ((CheckBox) screen.findViewById(ResourceHelper.id("ct_auth_privacy_checkbox"))).setChecked(true);
        screen.findViewById(ResourceHelper.id("ct_account_login_btn")).performClick();
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertEquals("true 16 112345678", results.get(0));
    }

    @Test
    public void backOnTheOneKeyPageIsACancel() {
        WoLoginActivity screen = Robolectric.buildActivity(WoLoginActivity.class, loginWithSim("46001")).setup().get();
        // Pressing the page's return view ends the login with ok false and code 18. Only that
        // prefix is compared, so the uid does not matter.
        screen.findViewById(ResourceHelper.id("ct_account_nav_return")).performClick();
        assertTrue(waitFor(() -> !results.isEmpty()));
        assertTrue(results.get(0), results.get(0).startsWith("false 18 "));
    }

    @Test
    public void withoutAUnicomSimTheOtherRoutesFollow() {
        Intent page = loginWithSim("46000");
        // For operator 46000 the next page is the general OperateActivity, and the server never
        // received a request for the one-key entry endpoint.
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(null, sdk.server.last("/openapiv2/oauth-oneKeyEnter.html"));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.id(id))).getText().toString();
    }
}
