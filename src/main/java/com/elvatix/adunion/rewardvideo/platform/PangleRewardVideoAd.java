/*
 * Adapts the SDK's TTRewardVideoAd to the shared rewarded-video callbacks. loadAd checks that both
 * SDK classes are present, creates a TTAdNative from the manager and calls loadVideo. loadVideo
 * requests an ad for the position and, once one arrives, stores it and attaches the interaction
 * listener. Loaded is reported when the video is cached, shown ads are dropped in show, and each
 * close loads a replacement.
 */
package com.elvatix.adunion.rewardvideo.platform;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;

public class PangleRewardVideoAd extends BaseRewardVideoAd {
    /**
     * Created on every loadAd and reused by the reloads that loadVideo starts after each close.
     */
    private TTAdNative adNative = null;
    /**
     * The ad ready to show; set when a load returns and cleared by show, so each loaded ad is
     * shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd;

    @Override
    protected void loadAd() {
        // Both the manager and native classes must be present, since loadAd goes through
        // TTAdSdk.getAdManager to a TTAdNative.
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdManager")) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video",
                    AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdManager")));
            return;
        }
        if (ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdNative")) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video",
                    AdErrors.classNotFound("com.bytedance.sdk.openadsdk.TTAdNative")));
            return;
        }
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        loadVideo(position);
    }

    /**
     * The parameter shadows the inherited position, so the reload started after a close reuses the
     * position this chain began with.
     */
    private void loadVideo(final AdPosition position) {
        // The slot asks for the position's code id with deep links allowed and fixed express and
        // image sizes; the other values are passed as written.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onVideoAdFailed(AdErrors.formatWithCode("Reward Video", code, message));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Storing the ad here makes show possible, but loaded is not signalled until
                // onRewardVideoCached below.
                rewardVideoAd = ttRewardVideoAd;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callback.onVideoAdShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callback.onVideoAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        callback.onVideoAdClosed();
                        // 关闭后重新加载下一条广告
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                loadVideo(position);
                                AdReporter.reportRequest(position, "");
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        // do nothing
                    }

                    @Override
                    public void onVideoError() {
                        callback.onVideoAdFailed(AdErrors.format("Reward Video", "Video Error"));
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                        // do nothing
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int i, Bundle bundle) {
                        // Completion is reported only when the SDK marks the reward as valid; an
                        // invalid reward sends nothing.
                        if (isRewardValid) {
                            callback.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // do nothing
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // do nothing
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                LogUtils.logTagged("video", "onRewardVideoCached");
                callback.onVideoAdLoaded();
            }
        });
    }

    @Override
    public void show(Activity activity, AdPosition position) {
        // The field is cleared right after showing, so a second show before the next load returns
        // fails as not ready.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            rewardVideoAd = null;
        } else {
            callback.onVideoAdFailed(AdErrors.format("Reward Video", "AD not ready now!"));
        }
    }
}
