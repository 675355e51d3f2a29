/*
 * Runs each ad job end to end against the local ad-union server set up by AdUnionTestBase. The
 * tests cover init fetching config, starting the networks, choosing an environment and reporting
 * failures. They also cover loading, showing and closing splash, full-screen video, interstitial,
 * native and reward video ads, and passing on the personalize switch. Each ad test follows the
 * same order: declare positions, init, build a loader from meta, load, wait for an event, show,
 * then drive time and taps. It ends by comparing the recorded event list.
 */
package com.elvatix.adunion;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.ads.splash.SplashLoader;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.fullscreen.FullScreenVideo;
import com.elvatix.adunion.interstitial.InterstitialStrategy;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.adunion.nativead.NativeAdLoader;
import com.elvatix.adunion.personalize.PersonalizeManager;
import com.elvatix.adunion.rewardvideo.RewardVideoLoader;
import com.mbridge.msdk.MBridgeSDK;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInAds;

public class AdUnionJobsTest extends AdUnionTestBase {

    @Test
    public void initFetchesConfigStartsTheNetworksAndServesWaterfalls() throws Exception {
        // The second position carries placement "mb-pl" and cooling time 30, which is read back
        // below as the long 30L.
        app().position(AdTypes.SPLASH, "sp", "5", "tt-sp", "", 0).position(AdTypes.SPLASH, "sp", "3", "mb-sp", "mb-pl", 30);
        // init returns null on success and a message otherwise.
        assertNull(init());

        AdPositionMeta meta = meta(AdTypes.SPLASH, "sp");
        assertEquals("sp", meta.auPosId);
        assertEquals(2, meta.adPositionList.size());
        AdPosition second = meta.adPositionList.get(1);
        assertEquals(asList("3", "mb-sp", "sp", "mb-pl", 30L),
                asList(second.platformName, second.positionId, second.auPosId, second.placementId, second.coolingTime));
        // Metas are keyed by ad type and position, so the same position name under another type
        // finds nothing.
        assertNull(meta(AdTypes.NATIVE, "sp"));
        // After init, each network library holds the app id its channel was given in the config.
        assertEquals(asList("gdt-" + id, "mb-" + id, "tt-" + id),
                asList(GDTAdSdk.getAppId(), MBridgeSDK.getAppId(), TTAdSdk.getAppId()));
    }

    @Test
    public void initTakesTheEnvWhoseConditionFileExists() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // Only env 2's condition file exists, so init must choose env 2 and its position
        // "in-env-2".
        File env2 = new File(filesDir, id + "-env2");
        File env1 = new File(filesDir, id + "-env1");
        assertTrue(env2.createNewFile());
        server.env("1", env1.getName());
        server.env("2", env2.getName());
        server.app(id, RuntimeEnvironment.getApplication().getPackageName(), "2")
                .position(AdTypes.NATIVE, "na", "5", "in-env-2", "", 0);
        assertNull(init());
        assertEquals("in-env-2", meta(AdTypes.NATIVE, "na").adPositionList.get(0).positionId);

        // Now only env 1's file exists; after app() redeclares the app, init must still succeed.
        assertTrue(env2.delete() && env1.createNewFile());
        app();
        assertNull(init());
        // Removes the file so it does not affect later tests that share the files dir.
        assertTrue(env1.delete());
    }

    @Test
    public void initReportsAFailingConfig() {
        // No app was declared, so the server has no config and the message names the app id. With
        // the server stopped, init still returns a message instead of throwing.
        String message = init();
        assertTrue(message, message.contains("no config for app " + id));
        server.stop();
        assertNotNull(init());
    }

    @Test
    public void splashShowsInTheContainerUntilItsCountdownEnds() throws Exception {
        app().position(AdTypes.SPLASH, "sp", "5", id + "-tt", "", 0);
        init();
        new SplashLoader(meta(AdTypes.SPLASH, "sp")).load(activity, container, events);
        await(() -> events.contains("exposure"));
        // The view text joins the channel's app id and the position id: "tt-<id>/<id>-tt".
        assertNotNull(find(container, "Pangle splash tt-" + id + "/" + id + "-tt"));
        tapAd(container, "Pangle splash");
        // Letting the countdown run out dismisses the splash after the click and empties the
        // container.
        idleFor(StandInAds.SPLASH_MS);
        assertEquals(asList("exposure", "clicked", "dismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void splashWaterfallMovesOnWhenANetworkFails() throws Exception {
        // Neither platform 1 nor platform 5, which has no position id, serves here. The waterfall
        // ends on platform 3, and the failures before it add no events.
        app().position(AdTypes.SPLASH, "sp", "1", id + "-gdt", "", 0).position(AdTypes.SPLASH, "sp", "5", "", "", 0)
                .position(AdTypes.SPLASH, "sp", "3", id + "-mb", "pl", 0);
        init();
        new SplashLoader(meta(AdTypes.SPLASH, "sp")).load(activity, container, events);
        await(() -> events.contains("exposure"));
        assertEquals(asList("exposure"), events);
        assertNotNull(find(container, "Mintegral splash mb-" + id + "/" + id + "-mb"));
    }

    @Test
    public void fullScreenVideoLoadsShowsAndLoadsTheNextAfterClose() throws Exception {
        app().position(AdTypes.FULL_SCREEN_VIDEO, "fs", "5", id + "-tt", "", 0);
        init();
        FullScreenVideo video = new FullScreenVideo(meta(AdTypes.FULL_SCREEN_VIDEO, "fs"));
        video.loadFullScreenVideo(activity, 1, events);
        await(() -> events.contains("loaded"));
        video.showAd(activity);
        idle();
        assertNotNull(find(screen(), "Pangle full screen video"));
        idleFor(StandInAds.VIDEO_MS);
        tapClose(screen());
        // After closed, the loader starts the next load itself, hence the final loaded.
        assertEquals(asList("loaded", "show", "complete", "closed", "loaded"), events);
        assertNull(find(screen(), "Pangle full screen video"));
    }

    @Test
    public void interstitialLoadsShowsAndResets() throws Exception {
        app().position(AdTypes.INTERSTITIAL, "in", "1", id + "-gdt", "", 0);
        init();
        InterstitialStrategy interstitial = new InterstitialStrategy(meta(AdTypes.INTERSTITIAL, "in"));
        interstitial.loadInterstitial(activity, events);
        await(() -> events.contains("loaded"));
        interstitial.showInterstitial();
        tapAd(screen(), "GDT interstitial");
        tapClose(screen());
        assertEquals(asList("loaded", "clicked", "closed"), events);

        // After the reload, onReset drops the loaded ad, so show puts nothing up and no event
        // follows the fourth.
        interstitial.loadInterstitial(activity, events);
        await(() -> events.size() == 4);
        interstitial.onReset();
        interstitial.showInterstitial();
        idle();
        assertNull(find(screen(), "GDT interstitial"));
        assertEquals(4, events.size());
    }

    @Test
    public void nativeAdGivesAViewTheGameShows() throws Exception {
        app().position(AdTypes.NATIVE, "na", "5", id + "-tt", "", 0);
        init();
        // Width 300 and height -2, which Android layout params read as wrap content.
        new NativeAdLoader(meta(AdTypes.NATIVE, "na")).loadNativeAd(activity, new NativeAdSize(300, -2), events);
        await(() -> events.contains("loaded"));
        container.addView(events.adView);
        idle();
        assertEquals(300, events.adView.getLayoutParams().width);
        tapAd(container, "Pangle native");
        // Closing removes the view from its parent.
        tapClose(container);
        assertEquals(asList("loaded", "exposure", "clicked", "closed"), events);
        assertNull(events.adView.getParent());
    }

    @Test
    public void rewardVideoRewardsAWatchedVideo() throws Exception {
        app().position(AdTypes.REWARD_VIDEO, "rv", "3", id + "-mb", "pl", 0);
        init();
        RewardVideoLoader reward = new RewardVideoLoader(meta(AdTypes.REWARD_VIDEO, "rv"));
        reward.loadAd(activity, events);
        await(() -> events.contains("loaded"));
        reward.showAd(activity);
        idle();
        idleFor(StandInAds.VIDEO_MS);
        tapClose(screen());
        // The reward comes between show and closed, and a fresh load follows the close.
        assertEquals(asList("loaded", "show", "reward", "closed", "loaded"), events);
    }

    @Test
    public void personalizeSwitchReachesEveryNetwork() {
        // A single switch on PersonalizeManager sets the personalize flag of all three network
        // libraries.
        PersonalizeManager.setPersonalizeEnabled(false);
        assertFalse(GDTAdSdk.isPersonalized() || MBridgeSDK.isPersonalized() || TTAdSdk.isPersonalized());
        PersonalizeManager.setPersonalizeEnabled(true);
        assertTrue(GDTAdSdk.isPersonalized() && MBridgeSDK.isPersonalized() && TTAdSdk.isPersonalized());
    }
}
