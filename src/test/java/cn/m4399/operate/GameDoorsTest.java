/*
 * Tests two other ways a game can start the SDK. ExclusiveAgent.init reports the activation state
 * and then the end of init, exposes the has_gift flag from the config, and redeems codes held in
 * the server's "codes" records. SingleGame.init sets up the session and calls back once. Every
 * callback appends to heard, and waitFor polls its size.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.server.InitEndpoints;

@RunWith(RobolectricTestRunner.class)
public class GameDoorsTest {
    private SdkTestSupport sdk;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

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
    public void exclusiveInitTellsActivationAndServesTheConfigAndCodes() throws Exception {
        JSONObject config = InitEndpoints.addGame(sdk.server, SdkTestSupport.GAME_KEY);
        // Exclusive state 2 and its message reach onActivationState; has_gift turns on isHasGift,
        // while isGiftEnabled stays false.
        config.put("exclusive", new JSONObject().put("state", 2).put("message", "not activated").put("has_gift", true));
        InitEndpoints.setConfig(sdk.server, SdkTestSupport.GAME_KEY, config);
        Map<String, String> code = new HashMap<>();
        code.put("type", "gift");
        // The server redeems codes against this map, so the used_by written by a redemption can be
        // read from it at the end.
        sdk.server.records("codes").put("GIFT-1", code);

        ExclusiveAgent.init(activity, sdk.config(activity, SdkTestSupport.GAME_KEY), new ExclusiveAgent.OnInitGlobalListener() {
            @Override
            public void onActivationState(int code, String msg) {
                heard.add("activation " + code + " " + msg);
            }

            @Override
            public void onInitFinished() {
                heard.add("init");
            }
        });
        assertTrue(waitFor(() -> heard.size() == 2));
        assertEquals("[activation 2 not activated, init]", heard.toString());
        assertTrue(ExclusiveAgent.isHasGift());
        assertFalse(ExclusiveAgent.isGiftEnabled());

        OpeResultListener listener = (c, message) -> heard.add("code " + c);
        // The first redemption, by user 42, answers 200 and marks the code used by "42".
        ExclusiveAgent.useGiftCode("42", "GIFT-1", listener);
        assertTrue(waitFor(() -> heard.size() == 3));
        // A second user redeeming the same code gets 409, and the activity-code call on that code
        // gets 404.
        ExclusiveAgent.useGiftCode("43", "GIFT-1", listener);
        assertTrue(waitFor(() -> heard.size() == 4));
        ExclusiveAgent.useActivityCode("43", "GIFT-1", listener);
        assertTrue(waitFor(() -> heard.size() == 5));
        assertEquals("[code 200, code 409, code 404]", heard.subList(2, 5).toString());
        assertEquals("42", code.get("used_by"));
    }

    @Test
    public void gameWrapperInit() {
        SingleGame.init(activity, sdk.config(activity, SdkTestSupport.GAME_KEY), () -> heard.add("init"));
        assertTrue(waitFor(() -> heard.size() == 1));
        // The callback alone is not checked; the session must also report itself initialized.
        assertTrue(OperateSession.getInstance().isInitialized());
    }
}
