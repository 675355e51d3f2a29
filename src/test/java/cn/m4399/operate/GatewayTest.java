/*
 * Tests the remote gateway, the mapping of error codes in FormRequest, and the cashier statistics
 * upload. RemoteGateway is obtained for an activity and a game key, verifies tokens, runs named
 * sections on the server and refuses once the key's record is gone. FormRequest runs over a
 * Transport whose future always fails with a chosen ServerException, so each server code can be
 * matched against the ApiException code the caller sees. CashierStatTask is pointed through the
 * operate.server property first at a closed port and then at the server, showing that a failed
 * record is kept and sent on the next run.
 */
package cn.m4399.operate;

import static cn.m4399.operate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import cn.m4399.operate.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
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
    public void gatewayVerifiesAndServesOnlyARegisteredGameKey() throws Exception {
        RemoteGateway gateway = RemoteGateway.getInstance(activity, SdkTestSupport.GAME_KEY);
        assertTrue(gateway.verifyRemote("token-1"));
        ActionResult statistics = gateway.execute(new GatewayRequest("statistics"));
        assertEquals(0, statistics.code);
        assertTrue(statistics.data, statistics.data.contains("sdk-statistics.html"));

        // Removing the game's record makes this same gateway fail verification and refuse
        // requests.
        sdk.server.records("games").remove(SdkTestSupport.GAME_KEY);
        assertFalse(gateway.verifyRemote("token-1"));
        // The server's code 3 for an unknown key reaches the game as 4.
        ActionResult refused = gateway.execute(new GatewayRequest("statistics"));
        assertEquals(4, refused.code);
        assertEquals("unknown key", refused.data);
    }

    @Test
    public void twoCallersAtOnceEachGetTheirOwnResult() throws Exception {
        RemoteGateway gateway = RemoteGateway.getInstance(activity, SdkTestSupport.GAME_KEY);
        // A second thread asks for an unknown section at the same time, so a mix-up between
        // callers would show as the wrong code or data.
        FutureTask<ActionResult> other = new FutureTask<>(() -> gateway.execute(new GatewayRequest("no_such_section")));
        new Thread(other).start();
        assertEquals(0, gateway.execute(new GatewayRequest("statistics")).code);
        assertTrue(other.get().data, other.get().data.startsWith("no such section"));
    }

    @Test
    public void formRequestMapsTheServersCodes() {
        final int[] serverCode = new int[1];
        RequestConfig config = new RequestConfig("https://m.example/gateway", new RequestParams(), new Transport() {
            @Override
            public Future<HttpResponse> execute(RequestBuilder request) {
                // Running the task makes its get throw an ExecutionException wrapping the
                // ServerException; the original message still reaches the ApiException unchanged.
                FutureTask<HttpResponse> task = new FutureTask<>(() -> {
                    throw new ServerException(serverCode[0], "refused " + serverCode[0]);
                });
                task.run();
                return task;
            }
        });
        // Pairs of server code and expected ApiException code: 1→2, 4→5, 7→8, 8→15, 9→16, while 10
        // and 0 pass through unchanged.
        int[][] codes = {{1, 2}, {4, 5}, {7, 8}, {8, 15}, {9, 16}, {10, 10}, {0, 0}};
        for (int[] code : codes) {
            serverCode[0] = code[0];
            try {
                new FormRequest(config, null, 1, "query", new byte[0], false).call();
                // Every code must fail; a normal return fails the test.
                throw new AssertionError("no failure for " + code[0]);
            } catch (ApiException e) {
                assertEquals(code[1], e.getCode());
                assertEquals("refused " + code[0], e.getMessage());
            }
        }
    }

    @Test
    public void cashierStatisticsKeepAFailedRecordForTheNextRun() throws Exception {
        sdk.init(activity, SdkTestSupport.GAME_KEY);
        assertTrue(waitFor(() -> OperateSession.getInstance().isInitialized()));
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening on it, so the
        // first upload cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("operate.server", "http://127.0.0.1:" + closedPort);
        new CashierStatTask(activity, "first").run();
        // The failed record is kept in preferences under alipay_cashier_statistic_record.
        assertEquals("first", PrefsHelper.getString("alipay_cashier_statistic_record", null));

        System.setProperty("operate.server", sdk.server.url());
        // The next run sends the kept "first" before "second" and then clears the kept record.
        new CashierStatTask(activity, "second").run();
        List<String> sent = new ArrayList<>();
        for (PlatformServer.Request r : sdk.server.requests()) {
            if ("cashier_statistic".equals(r.param("action"))) {
                sent.add(r.param("data"));
            }
        }
        assertEquals("[first, second]", sent.toString());
        assertNull(PrefsHelper.getString("alipay_cashier_statistic_record", null));
    }
}
