/*
 * Gives each Robolectric test a resumed Activity whose content is an empty FrameLayout, a new
 * AdUnionServer whose URL is published through the adunion.server system property, and its own app
 * id. A test registers its app with app() and calls init(), then drives ads. Between steps it
 * pumps the paused main looper with idle, idleFor or await, because tasks posted there run only
 * when the test idles it. find, tapAd and tapClose walk the view tree by visible text, acting as a
 * player would. Recorder turns every listener callback into a short string, so a test can assert
 * on the sequence of events; setUpGame must run before any helper, and tearDown stops the server
 * afterwards.
 */
package com.elvatix.adunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.core.config.AdUnionSdk;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.server.AdUnionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A game Activity with a container, the config stand-in server, and a listener that records every callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdUnionTestBase {
    /**
     * Pre-incremented in setUpGame, so ids run app1, app2 and so on for as long as this static
     * field lives.
     */
    private static int tests;
    protected AdUnionServer server;
    protected Activity activity;
    protected FrameLayout container;
    /** This test's app id; also the prefix of its network slot ids, so no state carries over between tests. */
    protected String id;
    /**
     * Listener for the ad under test; each test gets a new one, as JUnit creates a fresh instance
     * for every test method.
     */
    protected final Recorder events = new Recorder();

    @Before
    public void setUpGame() throws Exception {
        server = new AdUnionServer();
        // Set before any test calls init, so the server's URL is in place when it is read, and
        // cleared again in tearDown.
        System.setProperty("adunion.server", server.url());
        id = "app" + ++tests;
        // setup() takes the Activity through create, start, resume and visible, so views added to
        // it can be laid out and shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Gives the SDK the application context before init runs, since init itself takes only the
        // app id.
        SdkContext.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property leaves nothing behind for the next test,
        // which starts its own server.
        server.stop();
        System.clearProperty("adunion.server");
    }

    /** This test's app, with all three networks. */
    protected AdUnionServer.App app() throws Exception {
        // For the first test the slot ids come out as "gdt-app1", "mb-app1" and "tt-app1", all
        // registered under the application's real package name.
        return server.app(id, RuntimeEnvironment.getApplication().getPackageName())
                .channel("1", "gdt-" + id, "").channel("3", "mb-" + id, "key").channel("5", "tt-" + id, "");
    }

    /** Runs AdUnionSdk.init as a game does; null when it succeeds, else the failure message. */
    protected String init() {
        // A separate Recorder, so init's callback does not mix with the ad events collected in
        // events.
        final Recorder init = new Recorder();
        AdUnionSdk.init(id, init);
        // init may answer asynchronously, so the looper is pumped until the first callback lands.
        await(() -> !init.isEmpty());
        // Only the first callback counts; a failure returns the whole recorded entry, "failed "
        // followed by the message.
        return init.get(0).equals("succeed") ? null : init.get(0);
    }

    protected static AdPositionMeta meta(String type, String auPosId) {
        return AdUnionSdk.getPositionMeta(type, auPosId);
    }

    protected static void await(BooleanSupplier condition) {
        // Up to 300 rounds: each runs the due main-looper tasks, then sleeps 10 ms if the
        // condition is still false, giving background work about 3 s of wall time in all; a
        // condition that already holds returns at once without idling.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Turns an interrupt into a test failure, since the wait cannot go on.
                    throw new AssertionError(e);
                }
            }
        }
        // Fails with "timed out" when all 300 rounds pass without the condition holding.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper, including ones those tasks post,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs each task that falls due in that span,
        // which is how delayed posts are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected View screen() {
        // The decor view roots the whole window, so searches from it also reach views placed
        // outside container.
        return activity.getWindow().getDecorView();
    }

    /** The text view under root whose text contains text, or null. */
    protected static TextView find(View root, String text) {
        // Depth-first, parent before children and in child order, so the first match wins.
        // Matching is by substring, so find(root, "Close") also matches any longer text containing
        // it.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the ad whose label contains label. */
    protected static void tapAd(View root, String label) {
        ((View) find(root, label).getParent()).performClick();
        idle();
    }

    protected static void tapClose(View root) {
        // Unlike tapAd, this clicks the matching text view itself, then runs the callbacks the
        // click posted.
        find(root, "Close").performClick();
        idle();
    }

    /**
     * Several callbacks share one entry ("clicked", "closed", "loaded", "failed <message>"), so
     * tests check the order of kinds of event rather than which listener method fired.
     */
    protected static class Recorder extends ArrayList<String> implements OnAuInitListener, OnAuSplashAdListener,
            OnAuFullScreenVideoAdListener, OnAuInterstitialAdListener, AuNativeAdListener, OnAuRewardVideoAdListener {
        /**
         * The view from the latest onNativeAdLoaded, kept so a test can put it into container.
         */
        View adView;

        public void onSucceed() { add("succeed"); }
        public void onFailed(String message) { add("failed " + message); }
        public void onSplashExposure() { add("exposure"); }
        public void onSplashDismissed() { add("dismissed"); }
        public void onSplashLoadFailed(String message) { add("failed " + message); }
        public void onSplashClicked() { add("clicked"); }
        public void onVideoAdLoaded() { add("loaded"); }
        public void onVideoAdShow() { add("show"); }
        public void onVideoAdFailed(String message) { add("failed " + message); }
        public void onAdVideoBarClick() { add("clicked"); }
        public void onVideoAdClicked() { add("clicked"); }
        public void onVideoAdClosed() { add("closed"); }
        /**
         * The flag picks "skipped" or "complete"; the no-argument onVideoAdComplete below records
         * "reward", so the two stay distinct.
         */
        public void onVideoAdComplete(boolean isSkip) { add(isSkip ? "skipped" : "complete"); }
        public void onVideoAdComplete() { add("reward"); }
        public void onInterstitialLoaded() { add("loaded"); }
        public void onInterstitialLoadFailed(String message) { add("failed " + message); }
        public void onInterstitialClicked() { add("clicked"); }
        public void onInterstitialClosed() { add("closed"); }
        public void onNativeAdLoaded(View adView) { this.adView = adView; add("loaded"); }
        public void onNativeAdError(String message) { add("failed " + message); }
        public void onNativeAdExposure() { add("exposure"); }
        public void onNativeAdClicked() { add("clicked"); }
        public void onNativeAdClosed() { add("closed"); }
    }
}
