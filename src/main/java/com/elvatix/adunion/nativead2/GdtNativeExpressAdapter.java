/*
 * Loads one template-rendered native ad through the SDK's NativeExpressAD and passes its lifecycle
 * events to the shared listener. loadAd checks that the SDK class is present, resolves the
 * requested size into the width and height fields, builds the loader with this object as its
 * callback, sets video options and requests one ad. onADLoaded hands the list to renderAds, which
 * keeps the first view in adView and asks it to render. onRenderSuccess then reports that view as
 * loaded, while onNoAD and onRenderFail report errors. adView is the only view this adapter holds,
 * and destroy releases it.
 */
package com.elvatix.adunion.nativead2;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.ClassUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * GDT 模板广告适配器
 */
public class GdtNativeExpressAdapter extends NativeAdBaseAdapter implements NativeExpressAD.NativeExpressADListener, NativeExpressMediaListener {

    /**
     * A new loader is built on each loadAd call, with this object as its listener, so load results
     * arrive in onNoAD and onADLoaded.
     */
    private NativeExpressAD nativeExpressAd;
    /**
     * Holds the currently rendered view; renderAds destroys the previous one before replacing it.
     */
    private NativeExpressADView adView;

    /**
     * Fallback width, used when no size is given or the requested width is -1.
     */
    private int width = 340;
    /**
     * Starts as the SDK's automatic height constant and changes only when a height other than -2
     * is requested.
     */
    private int height = ADSize.AUTO_HEIGHT;

    @Override
    protected void loadAd() {
        // 判断类是否可以使用
        if (ClassUtils.isClassMissing("com.qq.e.ads.nativ.NativeExpressAD")) {
            // Reports a missing SDK class through the listener instead of failing when
            // NativeExpressAD is constructed below.
            listener.onNativeAdError(AdErrors.format("Native", AdErrors.classNotFound("com.qq.e.ads.nativ.NativeExpressAD")));
            return;
        }

        // Must run before the loader is built, because the ADSize passed to its constructor is
        // read from width and height.
        applySize(size);
        nativeExpressAd = new NativeExpressAD(context, new ADSize(width, height), position.positionId, this);
        configureVideoOption();
        // Asks for a single ad; renderAds uses only the first element of the list in any case.
        nativeExpressAd.loadAD(1);
        destroyAdView();
    }

    private void applySize(NativeAdSize size) {
        if (size == null) {
            return;
        }
        // A width of -1 keeps the current value and a height of -2 keeps the current height, so on
        // a first load a size of (-1, 250) gives 340 by 250; any other value, including 0, is used
        // as given.
        width = size.getWidth() == -1 ? width : size.getWidth();
        height = size.getHeight() == -2 ? height : size.getHeight();
    }

    private void configureVideoOption() {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build();
        nativeExpressAd.setVideoOption(videoOption);
    }

    @Override
    public void destroy() {
        destroyAdView();
    }

    @Override
    public void onNoAD(AdError adError) {
        if (adError != null) {
            // Carries the SDK's numeric code and message into the formatted error; a null error
            // falls back to a generic message.
            listener.onNativeAdError(AdErrors.formatWithCode("Native", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            listener.onNativeAdError(AdErrors.format("Native", "未知错误"));
        }
    }

    /**
     * 释放前一个 NativeExpressADView 的资源
     */
    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * 展示广告，通常广告要在onADLoaded回调之后才能展示
     */
    private void renderAds(List<NativeExpressADView> adList) {
        // An empty list returns silently, so the listener gets neither a loaded nor an error
        // callback for it.
        if (adList.size() <= 0) {
            return;
        }
        if (adView != null) {
            adView.destroy();
        }
        // Only the first ad is kept; any further views in the list are neither rendered nor
        // destroyed here.
        adView = adList.get(0);

        // 视频广告需要监听播放回调
        if (adView.getBoundData().getAdPatternType() == 2) {
            // Registers this adapter for the playback callbacks below, all of which have empty
            // bodies.
            adView.setMediaListener(this);
        }
        // Rendering finishes through onRenderSuccess or onRenderFail, which report the outcome to
        // the listener.
        adView.render();
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        renderAds(adList);

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        listener.onNativeAdError(AdErrors.format("Native", "native ad render fail"));
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        // A null view is dropped without notifying the listener.
        if (adView != null) {
            listener.onNativeAdLoaded(adView);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        listener.onNativeAdExposure();
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        listener.onNativeAdClicked();
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        listener.onNativeAdClosed();
        // The closed view is destroyed right after the close is reported to the listener.
        adView.destroy();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onVideoInit(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

    }

    @Override
    public void onVideoStart(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoPause(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoComplete(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onVideoCached(NativeExpressADView nativeExpressADView) {

    }
}
