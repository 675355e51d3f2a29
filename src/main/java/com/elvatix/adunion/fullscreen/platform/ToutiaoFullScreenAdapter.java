/*
 * Adapts the ByteDance open ad SDK's full-screen video ad to the adapter interface. requestAd
 * checks that the SDK classes exist, builds an ad slot and starts a load whose listener forwards
 * errors, caching and playback events to the inherited callback. The loaded ad is kept in videoAd
 * until showAd displays it once and clears it. When the ad closes, the adapter posts a new request
 * so that the next show can use a fresh ad.
 */
package com.elvatix.adunion.fullscreen.platform;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.ThreadUtils;
import com.elvatix.library.util.ClassUtils;

/**
 * Description：头条全屏适配器
 */
public class ToutiaoFullScreenAdapter extends BaseFullScreenAdapter {

    private TTAdNative adNative;
    private TTFullScreenVideoAd videoAd;


    @Override
    protected void requestAd() {
        // Both the manager and native classes must be present at runtime; if either is missing, a
        // class-not-found failure is reported before any SDK call.
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .setOrientation(orientation)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onVideoAdFailed(AdErrors.formatWithCode("Full Screen Video", code, message));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd videoAd) {
                // The ad is stored before it is cached, so showAd can find it and show it before
                // onFullScreenVideoCached has told the caller that it loaded.
                ToutiaoFullScreenAdapter.this.videoAd = videoAd;
                ToutiaoFullScreenAdapter.this.videoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callback.onVideoAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callback.onAdVideoBarClick();
                    }

                    @Override
                    public void onAdClose() {
                        callback.onVideoAdClosed();
                        // The new request is posted through ThreadUtils instead of running inside
                        // the SDK's close callback, and the request is reported only when that
                        // posted task runs.
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                requestAd();
                                AdReporter.reportRequest(position, "");
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        callback.onVideoAdComplete(false);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // A skip is reported as completion with the skip flag set, so callers get
                        // onVideoAdComplete either way.
                        callback.onVideoAdComplete(true);
                    }

                });
            }

            /**
             *  缓存成功才回调此接口
             */
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd videoAd) {

                // Only this overload reports loading, so the caller hears of a loaded ad once its
                // video is cached; the no-argument overload does nothing.
                callback.onVideoAdLoaded();
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });

    }

    @Override
    public void showAd(Activity activity, AdPosition position) {
        if (videoAd != null) {
            videoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // Clearing the reference means each loaded ad is shown at most once; a second showAd
            // fails as not ready until the next load delivers an ad.
            videoAd = null;
        } else {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", "AD not ready now!"));
        }
    }
}
