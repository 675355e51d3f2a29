/*
 * Sits between a network SDK and the app's interstitial listener. Each event is logged with the
 * current slot first, then passed on only when a listener is set. Adapters reuse one instance and
 * swap its listener and position on each load, so events that arrive while no listener is set are
 * logged but not delivered.
 */
package com.elvatix.adunion.interstitial2;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.LogUtils;

/**
 * Hands interstitial callbacks on to the listener set, if any.
 */
public class InterstitialCallback implements OnAuInterstitialAdListener {
    private OnAuInterstitialAdListener listener;
    private AdPosition position;

    public void setListener(OnAuInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    /** Logs the event; true when a listener is set to hand it on to. */
    private boolean canForward(String event) {
        LogUtils.log("interstitial " + event + " " + position);
        return listener != null;
    }

    @Override
    public void onInterstitialLoaded() {
        if (canForward("loaded")) listener.onInterstitialLoaded();
    }

    @Override
    public void onInterstitialLoadFailed(String message) {
        // The failure message is passed on unchanged and also logged after "failed".
        if (canForward("failed " + message)) listener.onInterstitialLoadFailed(message);
    }

    @Override
    public void onInterstitialClicked() {
        if (canForward("clicked")) listener.onInterstitialClicked();
    }

    @Override
    public void onInterstitialClosed() {
        if (canForward("closed")) listener.onInterstitialClosed();
    }
}
