/*
 * Adapts the GDT unified interstitial ad to InterstitialAdapter: load builds the SDK ad once,
 * gives it a listener that maps SDK callbacks onto the adapter listener, and then requests an ad,
 * while show displays it only after a render has succeeded. The loaded flag is the state they
 * share: load clears it, onRenderSuccess sets it, and render failure, no-ad and every show attempt
 * clear it, so one successful load allows at most one show. Both load and show first check that
 * the SDK class is present and report a load failure instead of touching it.
 */
package com.elvatix.adunion.interstitial2;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.LogUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * the gdt interstitial2 adapter
 */
public class GdtInterstitial extends InterstitialAdapter {


    /**
     * this interstitial2 ad instance
     */
    private UnifiedInterstitialAD interstitialAd;
    /**
     * the ad is ready or not
     * ready:true,not ready:false
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);


    @Override
    protected void load() {
        if (ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }

        // Cleared before each request so that a show made before this request renders reports
        // not-ready rather than showing the earlier ad.
        loaded.set(false);

        // The SDK ad and its listener are created once and reused by later loads, so the activity
        // and positionId from the first load stay in effect.
        if (null == interstitialAd) {
            interstitialAd = new UnifiedInterstitialAD(activity, position.positionId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {

                }

                @Override
                public void onRenderSuccess() {
                    LogUtils.logTagged("GdtInterstitial", "onADReceive");
                    // Loaded is reported on render success, not on onADReceive, so the caller
                    // hears of the ad only once it has rendered.
                    listener.onInterstitialLoaded();
                    loaded.set(true);
                }

                @Override
                public void onRenderFail() {
                    listener.onInterstitialLoadFailed(AdErrors.format("Interstitial", "Render Fail"));
                    loaded.set(false);
                }

                @Override
                public void onADExposure() {
                    AdReporter.reportExposure(position, "3");
                    LogUtils.logTagged("GdtInterstitial", "onADExposure");
                }

                @Override
                public void onADClicked() {
                    listener.onInterstitialClicked();
                }

                @Override
                public void onADClosed() {
                    listener.onInterstitialClosed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    // With a null error no failure is forwarded to the caller and only the flag is
                    // cleared.
                    if (adError != null) {
                        listener.onInterstitialLoadFailed(AdErrors.formatWithCode("Interstitial", adError.getErrorCode(), adError.getErrorMsg()));
                    }
                    loaded.set(false);
                }

                @Override
                public void onADOpened() {

                }


                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onVideoCached() {

                }
            });
        }

        // Video options are applied again before every loadAD call.
        configureVideo();
        interstitialAd.loadAD();
        AdReporter.reportRequest(position, "");
    }

    private void configureVideo() {
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(false).setAutoPlayPolicy(0).build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMaxVideoDuration(30);
    }

    @Override
    public void show() {
        if (ClassUtils.isClassMissing("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")) {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial",
                    AdErrors.classNotFound("com.qq.e.ads.interstitial2.UnifiedInterstitialAD")));
            return;
        }

        //show ad popup
        if (null != interstitialAd && loaded.get()) {
            // Even after a render, the ad is shown only if the SDK reports it valid; otherwise a
            // failure with an empty message is sent.
            if (null != interstitialAd && interstitialAd.isValid()) {
                interstitialAd.show();
            } else {
                listener.onInterstitialLoadFailed(AdErrors.format("Interstitial", ""));
            }
            // Cleared whether or not the ad was shown, so a second show needs a fresh load.
            loaded.set(false);
        } else {
            listener.onInterstitialLoadFailed(AdErrors.format("Interstitial", "AD not ready now!"));
        }
    }

    @Override
    public void destroy() {
        // Null when load never got past the class check, so destroy then does nothing.
        if (null != interstitialAd) {
            interstitialAd.destroy();
        }
    }
}
