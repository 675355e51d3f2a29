/*
 * Sits between a network SDK and the app's native ad listener. Each event is logged with the
 * current slot first, then passed on only when a listener is set. Because the listener and
 * position can be replaced at any time, events that arrive while no listener is set are logged but
 * not delivered.
 */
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

    /** Logs the event; true when a listener is set to hand it on to. */
    private boolean canForward(String event) {
        LogUtils.log("native " + event + " " + position);
        return listener != null;
    }

    @Override
    public void onNativeAdLoaded(View adView) {
        // The ad View is passed on as the adapter supplied it; a null View would be forwarded as
        // well.
        if (canForward("loaded")) listener.onNativeAdLoaded(adView);
    }

    @Override
    public void onNativeAdError(String message) {
        if (canForward("failed " + message)) listener.onNativeAdError(message);
    }

    @Override
    public void onNativeAdExposure() {
        if (canForward("exposure")) listener.onNativeAdExposure();
    }

    @Override
    public void onNativeAdClicked() {
        if (canForward("clicked")) listener.onNativeAdClicked();
    }

    @Override
    public void onNativeAdClosed() {
        if (canForward("closed")) listener.onNativeAdClosed();
    }
}
