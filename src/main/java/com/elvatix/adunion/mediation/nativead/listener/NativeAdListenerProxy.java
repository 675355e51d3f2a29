package com.elvatix.adunion.mediation.nativead.listener;

import android.view.View;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.library.util.LogUtils;

/**
 * Hands native ad callbacks on to the listener set, if any.
 */
public class NativeAdListenerProxy implements AuNativeAdListener {
    private AuNativeAdListener listener;
    private AdPosition position;

    public void setListener(AuNativeAdListener listener) {
        this.listener = listener;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    private boolean to(String event) {
        LogUtils.log("native " + event + " " + position);
        return listener != null;
    }

    @Override
    public void onNativeAdLoaded(View adView) {
        if (to("loaded")) listener.onNativeAdLoaded(adView);
    }

    @Override
    public void onNativeAdError(String message) {
        if (to("failed " + message)) listener.onNativeAdError(message);
    }

    @Override
    public void onNativeAdExposure() {
        if (to("exposure")) listener.onNativeAdExposure();
    }

    @Override
    public void onNativeAdClicked() {
        if (to("clicked")) listener.onNativeAdClicked();
    }

    @Override
    public void onNativeAdClosed() {
        if (to("closed")) listener.onNativeAdClosed();
    }
}
