/*
 * Requests a splash ad from the com.bytedance TTAdNative SDK and places the returned view in the
 * stored container. doLoad first checks that both TTAdManager and TTAdNative classes are present,
 * and reports a failure on the first one missing. It then creates the TTAdNative from the ad
 * manager with the activity and calls requestSplash. requestSplash builds an AdSlot from the
 * positionId and passes 3000 as the load timeout argument. Errors and timeouts become load
 * failures, while skip and time-over both become dismissal.
 */
package com.elvatix.adunion.ads.splash.impl;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.ClassUtils;

public class ToutiaoSplashPlatform extends BaseSplashPlatform {
    /**
     * Null until doLoad has created it, so requestSplash is only called after that assignment.
     */
    private TTAdNative adNative = null;

    @Override
    protected void doLoad() {
        String realName = "com.bytedance.sdk.openadsdk.TTAdManager";
        if(ClassUtils.isClassMissing(realName)){
            listener.onSplashLoadFailed(AdErrors.format("Splash",AdErrors.classNotFound(realName)));
            return;
        }
        realName = "com.bytedance.sdk.openadsdk.TTAdNative";
        if(ClassUtils.isClassMissing(realName)){
            listener.onSplashLoadFailed(AdErrors.format("Splash",AdErrors.classNotFound(realName)));
            return;
        }
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        requestSplash(container, position);
    }

    private void requestSplash(final ViewGroup container, final AdPosition position) {
        // The slot asks for a 1080 by 1920 image and allows deep links, with the positionId as the
        // code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(position.positionId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920) //开屏广告图片尺寸
                .build();

        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onSplashLoadFailed(AdErrors.formatWithCode("Splash", code, message));
            }

            @Override
            public void onTimeout() {
                listener.onSplashLoadFailed(AdErrors.format("Splash", "timeout"));
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad returns without calling any listener method.
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // Existing children are removed first, so the splash view is the only view in the
                // container.
                container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                container.addView(view);

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        //记录广告点击行为
                        listener.onSplashClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        //记录广告曝光
                        listener.onSplashExposure();
                    }

                    // Skipping and the countdown running out both end the splash, so both report
                    // onSplashDismissed.
                    @Override
                    public void onAdSkip() {
                        listener.onSplashDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        listener.onSplashDismissed();
                    }
                });
            }
        }, 3000);
    }
}
