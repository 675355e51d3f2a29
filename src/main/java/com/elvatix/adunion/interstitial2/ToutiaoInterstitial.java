/*
 * Serves interstitials through the SDK's full-screen video ad. load checks that two SDK classes
 * are present, creates a TTAdNative for the activity and requests an ad for the positionId. When
 * an ad arrives it is stored and given an interaction listener, but readiness is reported only
 * once the video is cached. show plays the stored ad once and clears it, so each load allows one
 * show; without a stored ad or an activity it reports not-ready.
 */
package com.elvatix.adunion.interstitial2;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.ClassUtils;

/**
 * the toutiao interstitial ad adapter
 */
public class ToutiaoInterstitial extends InterstitialAdapter {



    /**
     * the ad loader
     */
    private TTAdNative adNative = null;

    /**
     * Set when the SDK delivers an ad and cleared by show and destroy; show treats any non-null
     * value as ready.
     */
    private TTFullScreenVideoAd videoAd;

    @Override
    protected void load() {
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }

        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }

        // A new loader is created from the shared ad manager on every load.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadAd(position);
    }

    private void loadAd(AdPosition position) {
        // The request is reported before the slot is built, so it is counted even when the SDK
        // then calls onError.
        AdReporter.reportRequest(position, "");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onInterstitialLoadFailed(AdErrors.formatWithCode("Interstitial",code, message));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // show accepts the ad from this point on, before the cached callback has reported
                // it as loaded.
                videoAd = ttFullScreenVideoAd;
                bindAdListener(videoAd);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            // Readiness is reported from this cached overload; the no-argument overload does
            // nothing.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                listener.onInterstitialLoaded();
            }
        });
    }

    private void bindAdListener(TTFullScreenVideoAd ad){
        videoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdReporter.reportExposure(position, "3");
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onInterstitialClicked();
            }

            @Override
            public void onAdClose() {
                listener.onInterstitialClosed();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }


    @Override
    public void show() {
        if (videoAd!=null){
            if (activity!=null) {
                // Cleared right after showing so the same ad cannot be played twice; a new load is
                // needed.
                videoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                videoAd = null;
                return;
            }
        }
        // Reached when no ad is stored or when the activity is null.
        listener.onInterstitialLoadFailed(AdErrors.format("Interstitial", "AD not ready now!"));
    }

    @Override
    public void destroy() {
        super.destroy();
        if (videoAd!=null){
            videoAd = null;
        }
    }
}
