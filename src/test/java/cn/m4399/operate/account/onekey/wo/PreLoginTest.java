/*
 * Checks the carrier pre-login status in two ways. WoPreLoginStatus.parse gives a status whose
 * isValid depends on the answer's result code, its resultData and its expiry in seconds.
 * WoPreLoginManager, once it holds a valid status, answers a second loginForResult at once with
 * the same access code and mobile. The second test sets up the phone side under Robolectric
 * (phone-state permission, SIM operator, line number) and initialises UniAccountHelper before the
 * manager is created.
 */
package cn.m4399.operate.account.onekey.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.CallbackResult;

/** A carrier pre-login stays usable for the seconds its answer gives, and is reused meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {
    /**
     * The first %d is the result code and the second is the expiry in seconds; the access code and
     * masked mobile are fixed so later asserts can compare them.
     */
    private static final String ANSWER = "{\"resultCode\":%d,\"resultData\":{\"accessCode\":\"a\",\"mobile\":\"186****5678\",\"expires\":%d}}";

    @Test
    public void validForTheAnswersSeconds() throws Exception {
        WoPreLoginStatus oneSecond = WoPreLoginStatus.parse(String.format(ANSWER, 0, 1));
        // After 300 ms a one-second expiry still counts, so expiry is measured from parsing and
        // not from some earlier moment.
        Thread.sleep(300);
        assertTrue(oneSecond.isValid());
        // An expiry of 0 is already expired; a nonzero code fails even with 180 seconds; a missing
        // resultData and text that is not JSON both give a status object that reports invalid
        // instead of throwing.
        assertFalse(WoPreLoginStatus.parse(String.format(ANSWER, 0, 0)).isValid());
        assertFalse(WoPreLoginStatus.parse(String.format(ANSWER, 80001, 180)).isValid());
        assertFalse(WoPreLoginStatus.parse("{\"resultCode\":0}").isValid());
        assertFalse(WoPreLoginStatus.parse("not json").isValid());
    }

    @Test
    public void aValidPreLoginIsReusedWithoutAskingTheCarrier() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("18612345678");
        UniAccountHelper.getInstance().init(app, "client-1", "key");
        WoPreLoginManager manager = new WoPreLoginManager();
        List<CallbackResult<WoPreLoginStatus>> got = new ArrayList<>();
        manager.loginForResult(got::add);
        // The first answer comes back through the main looper, so nothing is delivered until the
        // looper idles.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.get(0).isSuccess());
        String code = manager.getAccessCode();
        // No idle follows this call, yet a second result is there at once: the held status
        // answered it without a carrier round trip.
        manager.loginForResult(got::add);
        assertEquals(2, got.size());
        assertTrue(got.get(1).isSuccess());
        assertEquals(code, manager.getAccessCode());
        assertEquals("186****5678", manager.getMobile());
    }
}
