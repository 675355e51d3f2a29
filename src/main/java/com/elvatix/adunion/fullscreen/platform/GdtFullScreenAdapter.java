/*
 * Wraps the GDT unified interstitial SDK as a full-screen video adapter: requestAd builds and
 * loads a full-screen ad, showAd displays it, and the SDK's ad and media listener methods, both
 * implemented here, forward events to the inherited callback. Loading is reported only when the
 * video is cached, not when the ad is received; receiving the ad just attaches the media listener.
 * After a close the adapter reports it and at once requests and reports a new ad, so a later
 * showAd can use that ad. requestAd and showAd both first check that the SDK class is present at
 * runtime and report a class-not-found failure if it is not.
 */
package com.elvatix.adunion.fullscreen.platform;

import android.app.Activity;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.library.util.ClassUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * Description：Gdt全屏适配器
 */
public class GdtFullScreenAdapter extends BaseFullScreenAdapter implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private UnifiedInterstitialAD gdtAd;

    @Override
    protected void requestAd() {
        // Guards against the SDK being absent from the app, where constructing the ad would fail
        // with a missing class.
        if (ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", AdErrors.classNotFound("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }
        // Each call creates a new ad object and replaces gdtAd, with this adapter as its listener.
        gdtAd = new UnifiedInterstitialAD(context, position.positionId, this);
        configureVideo();
        gdtAd.loadFullScreenAD();

    }

    private void configureVideo() {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false) //设置播放时本来默认为是否默认静音
                .setAutoPlayPolicy(0) //设置什么网络环境下自动播放视频
                .build();
        gdtAd.setVideoOption(videoOption);
        gdtAd.setMaxVideoDuration(30);
    }

    @Override
    public void showAd(Activity activity, AdPosition position) {
        if (ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", AdErrors.classNotFound("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;

        }
        if (gdtAd == null) {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", "AD not ready now!"));
            return;
        }

        // An ad that reports itself invalid is not shown; the caller gets a failure, and nothing
        // on this path requests a replacement.
        if (gdtAd.isValid()) {  // 广告有效返回true, 无效返回false
            gdtAd.showFullScreenAD(activity);
        } else {
            callback.onVideoAdFailed(AdErrors.format("Full Screen Video", ""));
        }

    }

    @Override
    public void onADReceive() {
        // The media listener is attached only here, so video events such as caching and completion
        // reach this adapter only for an ad that was received.
        gdtAd.setMediaListener(this);
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoReady(long l) {

    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
        // This adapter never reports a skip; completion always passes false.
        callback.onVideoAdComplete(false);

    }

    @Override
    public void onVideoError(AdError adError) {
        if (adError != null) {
            // The error carries the SDK's code and message; a null error falls back to a fixed
            // no-fill message, as in onNoAD.
            callback.onVideoAdFailed(AdErrors.formatWithCode("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            callback.onVideoAdFailed("no ad filling");
        }
    }

    @Override
    public void onVideoPageOpen() {
    }

    @Override
    public void onVideoPageClose() {
    }

    @Override
    public void onVideoCached() {
        callback.onVideoAdLoaded();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adError != null) {
            callback.onVideoAdFailed(AdErrors.formatWithCode("Full Screen Video", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            callback.onVideoAdFailed("no ad filling");
        }
    }

    @Override
    public void onADExposure() {
        callback.onVideoAdShow();
    }

    @Override
    public void onADClicked() {
        callback.onAdVideoBarClick();
    }

    @Override
    public void onADClosed() {
        callback.onVideoAdClosed();
        // Requests the next ad right after the close so that a new one is cached for the next
        // showAd; the request is then reported for the same position.
        requestAd();
        AdReporter.reportRequest(position, "");
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onRenderSuccess() {
    }

    @Override
    public void onRenderFail() {
    }

    @Override
    public void onADOpened() {
    }

}
