/*
 * Drives RequestBuilder against a local PlatformServer whose URL goes in the operate.server system
 * property. Requests written for other hosts are therefore sent to it, with path and query kept.
 * setUp starts a fresh server, adds the greet route and sets the property, and tearDown undoes
 * both. For typed requests, the Greeting handler parses the response off the main thread and the
 * callback is delivered on the main looper. The await helper makes that delivery happen by idling
 * the main looper.
 */
package cn.m4399.operate.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.server.PlatformServer;

/** Requests reach the stand-in platform through operate.server and come back typed on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    private PlatformServer server;

    /**
     * Handler passed by class to execute. It accepts a response only when ResponseChecker sees
     * code 200 and a result payload, and it records the parsing thread so the tests can check it.
     */
    public static class Greeting implements ResponseHandler {
        String text;
        Thread parsedOn;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return new ResponseChecker().expect(200, "code").payloadKey("result").check(json);
        }

        @Override
        public void parse(JSONObject result) {
            text = result.optString("text");
            parsedOn = Thread.currentThread();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // The name "bad" gets code 602 and no payload, which Greeting rejects; any other name gets
        // "hi " plus the name.
        server.route("/openapiv2/greet.html", r -> "bad".equals(r.param("name"))
                ? PlatformServer.Answer.json(602, "no such user", null)
                : PlatformServer.Answer.json(200, "ok", new JSONObject().put("text", "hi " + r.param("name"))));
        // Requests read this property to send every host to the local server, so it must be in
        // place before any request is executed.
        System.setProperty("operate.server", server.url());
    }

    @After
    public void tearDown() {
        // Cleared before stopping, so no later test in the same process sends to a dead server.
        System.clearProperty("operate.server");
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), and idles the main looper each
     * round so callbacks posted there run. Returns null if nothing arrived in time.
     */
    private static <T> CallbackResult<T> await(AtomicReference<CallbackResult<T>> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /**
     * Sends the greet request to an outside-looking https URL, waits for the callback and checks
     * that it ran on the main looper's thread.
     */
    private CallbackResult<Greeting> greet(String name) throws InterruptedException {
        AtomicReference<CallbackResult<Greeting>> ref = new AtomicReference<>();
        AtomicReference<Thread> calledOn = new AtomicReference<>();
        RequestBuilder.create().url("https://api.example/openapiv2/greet.html").param("name", name)
                .execute(Greeting.class, r -> {
                    calledOn.set(Thread.currentThread());
                    ref.set(r);
                });
        CallbackResult<Greeting> result = await(ref);
        assertSame(Looper.getMainLooper().getThread(), calledOn.get());
        return result;
    }

    @Test
    public void typedRequestIsParsedOffTheMainThreadAndCalledBackOnIt() throws Exception {
        CallbackResult<Greeting> result = greet("tom");
        assertTrue(result.isSuccess());
        assertEquals(200, result.getCode());
        assertEquals("hi tom", result.data().text);
        // Parsing must run on a worker thread even though the callback arrives on the main thread.
        assertFalse(result.data().parsedOn == Looper.getMainLooper().getThread());
        // No method was chosen on the builder, yet the server records a POST.
        assertEquals("POST", server.last("/openapiv2/greet.html").method);
    }

    @Test
    public void serverErrorCodeAndMessageReachTheCallback() throws Exception {
        // When the handler rejects the response, the server's code and message reach the callback
        // unchanged and no data object is given.
        CallbackResult<Greeting> result = greet("bad");
        assertFalse(result.isSuccess());
        assertEquals(602, result.getCode());
        assertEquals("no such user", result.getMessage());
        assertNull(result.data());
    }

    @Test
    public void unreachableServerGivesTheNetworkError() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("operate.server", "http://127.0.0.1:" + port);
        CallbackResult<Greeting> result = greet("tom");
        assertTrue(result.isNetworkError());
        assertFalse(result.isSuccess());
        // A failed connection is flagged as a network error and carries the no-connection resource
        // text.
        assertEquals(ResourceHelper.getString("m4399_network_error_no_connection"), result.getMessage());
    }

    @Test
    public void serverSettingKeepsPathAndQuery() {
        server.route("/pay/inquiry.php", r -> PlatformServer.Answer.text(200, r.path + "?" + r.query));
        // Untyped execute returns the response directly. Scheme, host and port are replaced by the
        // server's, while the path and query, including the %20 escape, reach the route as
        // written.
        NetResponse response = RequestBuilder.create().url("https://pay.example:8443/pay/inquiry.php?order=A1&x=%20y").execute();
        assertEquals(0, response.getCode());
        assertEquals("/pay/inquiry.php?order=A1&x=%20y", response.getBody());
    }
}
