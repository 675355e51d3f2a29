/*
 * Checks how ad loaders choose among the networks configured for one ad position. The tests cover
 * waterfall order, networks passed over, returning to earlier networks, cooling time, busy state
 * and showing before loading. Each test declares positions on the test server with
 * app().position(type, position, platform, network position id, placement, cooling time). It then
 * runs init() to fetch that config, builds a loader from meta(type, position) and waits on the
 * shared events list the loader reports into.
 */
package com.elvatix.adunion;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvatix.adunion.ads.splash.SplashLoader;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.fullscreen.FullScreenVideo;
import com.elvatix.adunion.interstitial.InterstitialStrategy;
import com.elvatix.adunion.nativead.NativeAdLoader;
import com.elvatix.adunion.rewardvideo.RewardVideoLoader;
import com.elvatix.adunion.server.AdUnionServer;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInAds;

public class AdStrategyRulesTest extends AdUnionTestBase {

    @Test
    public void waterfallTriesNetworksInConfigOrderAndFailsOnceWhenAllFail() throws Exception {
        // Position "ok" lists platforms 5, 1 and 3 in that order, and 5 has an empty position id,
        // so platform 1 is expected to serve the express view. Position "none" has no ids at all.
        app().position(AdTypes.NATIVE, "ok", "5", "", "", 0).position(AdTypes.NATIVE, "ok", "1", id + "-gdt", "", 0)
                .position(AdTypes.NATIVE, "ok", "3", id + "-mb", "pl", 0)
                .position(AdTypes.NATIVE, "none", "5", "", "", 0).position(AdTypes.NATIVE, "none", "1", "", "", 0);
        init();
        new NativeAdLoader(meta(AdTypes.NATIVE, "ok")).loadNativeAd(activity, null, events);
        await(() -> !events.isEmpty());
        assertEquals(asList("loaded"), events);
        assertTrue(events.adView instanceof NativeExpressADView);

        events.clear();
        new NativeAdLoader(meta(AdTypes.NATIVE, "none")).loadNativeAd(activity, null, events);
        await(() -> !events.isEmpty());
        // Idling after the first event lets any further callbacks run, so the size check shows the
        // failure is reported once, not once per network.
        idle();
        assertEquals(1, events.size());
        // The event text is the assertion message; the single failure is expected to carry code
        // 5004.
        assertTrue(events.get(0), events.get(0).contains("code 5004"));
    }

    @Test
    public void aNetworkWithoutAdapterIsPassedOverInEveryWaterfall() throws Exception {
        AdUnionServer.App app = app();
        // Every ad type gets platform 9 first and 5 second, so each loader must get past 9 and be
        // served by 5.
        for (String type : AdTypes.all()) {
            app.position(type, "p", "9", id + "-new", "", 0).position(type, "p", "5", id + "-tt", "", 0);
        }
        init();
        new SplashLoader(meta(AdTypes.SPLASH, "p")).load(activity, container, events);
        new FullScreenVideo(meta(AdTypes.FULL_SCREEN_VIDEO, "p")).loadFullScreenVideo(activity, 1, events);
        new InterstitialStrategy(meta(AdTypes.INTERSTITIAL, "p")).loadInterstitial(activity, events);
        new NativeAdLoader(meta(AdTypes.NATIVE, "p")).loadNativeAd(activity, null, events);
        new RewardVideoLoader(meta(AdTypes.REWARD_VIDEO, "p")).loadAd(activity, events);
        await(() -> events.size() >= 5);
        idle();
        // Sorted because the five loads finish in no fixed order; the splash reports exposure
        // where the others report loaded.
        assertEquals(asList("exposure", "loaded", "loaded", "loaded", "loaded"), events.stream().sorted().collect(toList()));
    }

    @Test
    public void fullScreenWaterfallGoesRoundToTheNetworksBeforeTheLastServed() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The first config gives platform 1 an empty app id and platform 5 an id, so the first
        // load can only be served by 5.
        server.app(id, pkg).channel("1", "", "").channel("5", "tt-" + id, "")
                .position(AdTypes.FULL_SCREEN_VIDEO, "fs", "1", id + "-gdt", "", 0)
                .position(AdTypes.FULL_SCREEN_VIDEO, "fs", "5", id + "-tt", "", 0);
        init();
        AdPositionMeta meta = meta(AdTypes.FULL_SCREEN_VIDEO, "fs");
        FullScreenVideo video = new FullScreenVideo(meta);
        video.loadFullScreenVideo(activity, 1, events);
        await(() -> events.contains("loaded"));

        // The second config swaps which platform has an app id. The same loader must go back to
        // platform 1, which comes before the one that served last time.
        server.app(id, pkg).channel("1", "gdt-" + id, "").channel("5", "", "");
        init();
        events.clear();
        video.loadFullScreenVideo(activity, 1, events);
        await(() -> !events.isEmpty());
        assertEquals(asList("loaded"), events);
        video.showAd(activity);
        idle();
        // The shown text carries platform 1's app id, which shows that platform 1 served the
        // second load.
        assertNotNull(find(screen(), "GDT video gdt-" + id));
    }

    @Test
    public void coolingTimeSkipsANetworkUntilItHasRested() throws Exception {
        // Platform 5 has cooling time 30 and platform 3 none. The loads go 5, then 3 while 5
        // rests, then 5 again after the clock advances 30000 ms.
        app().position(AdTypes.SPLASH, "sp", "5", id + "-tt", "", 30).position(AdTypes.SPLASH, "sp", "3", id + "-mb", "pl", 0);
        init();
        assertEquals("Pangle", loadSplash());
        assertEquals("Mintegral", loadSplash());
        idleFor(30000);
        assertEquals("Pangle", loadSplash());
    }

    /**
     * Clears the container and events so each call sees only its own splash. Returns which
     * network's view is in the container, or null.
     */
    private String loadSplash() {
        container.removeAllViews();
        events.clear();
        new SplashLoader(meta(AdTypes.SPLASH, "sp")).load(activity, container, events);
        await(() -> events.contains("exposure"));
        return find(container, "Pangle splash") != null ? "Pangle" : find(container, "Mintegral splash") != null ? "Mintegral" : null;
    }

    @Test
    public void busyFromLoadedUntilClosed() throws Exception {
        app().position(AdTypes.INTERSTITIAL, "in", "3", id + "-mb", "pl", 0);
        init();
        InterstitialStrategy interstitial = new InterstitialStrategy(meta(AdTypes.INTERSTITIAL, "in"));
        assertFalse(interstitial.isBusy());
        interstitial.loadInterstitial(activity, events);
        await(() -> events.contains("loaded"));
        // The loader is busy from the loaded callback until closed.
        assertTrue(interstitial.isBusy());
        interstitial.showInterstitial();
        idle();
        // Lets the video's play time run out before the close tap.
        idleFor(StandInAds.VIDEO_MS);
        tapClose(screen());
        assertEquals(asList("loaded", "closed"), events);
        assertFalse(interstitial.isBusy());
    }

    @Test
    public void showBeforeLoadIsNoCrash() throws Exception {
        app().position(AdTypes.REWARD_VIDEO, "rv", "5", id + "-tt", "", 0);
        init();
        AdPositionMeta meta = meta(AdTypes.REWARD_VIDEO, "rv");
        // These loaders were never loaded, and the reward-video meta is reused for all three. Each
        // show call must return without throwing and put no ad on screen.
        new FullScreenVideo(meta).showAd(activity);
        new InterstitialStrategy(meta).showInterstitial();
        new RewardVideoLoader(meta).showAd(activity);
        idle();
        assertEquals(null, find(screen(), "Pangle"));
    }
}
