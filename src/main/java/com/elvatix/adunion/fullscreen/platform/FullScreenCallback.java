/*
 * Sits between a network SDK and the app's full-screen video listener. Each callback first logs
 * the event with the current slot, then passes it on unchanged only if a listener is set. Adapters
 * keep one instance and replace its listener and position on each load, so with a null listener
 * every event becomes just a log line.
 */
package com.elvatix.adunion.fullscreen.platform;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.library.util.LogUtils;

/**
 * Hands full-screen video callbacks on to the listener set, if any.
 */
public class FullScreenCallback implements OnAuFullScreenVideoAdListener {
    private OnAuFullScreenVideoAdListener listener;
    private AdPosition position;

    public void setListener(OnAuFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    /** Logs the event; true when a listener is set to hand it on to. */
    private boolean canForward(String event) {
        LogUtils.log("full screen video " + event + " " + position);
        return listener != null;
    }

    @Override
    public void onVideoAdLoaded() {
        if (canForward("loaded")) listener.onVideoAdLoaded();
    }

    @Override
    public void onVideoAdShow() {
        if (canForward("show")) listener.onVideoAdShow();
    }

    @Override
    public void onVideoAdFailed(String message) {
        if (canForward("failed " + message)) listener.onVideoAdFailed(message);
    }

    @Override
    public void onAdVideoBarClick() {
        if (canForward("clicked")) listener.onAdVideoBarClick();
    }

    @Override
    public void onVideoAdClosed() {
        if (canForward("closed")) listener.onVideoAdClosed();
    }

    @Override
    public void onVideoAdComplete(boolean isSkip) {
        // The skipped flag is passed through as received and is logged as "complete, skipped true"
        // or "complete, skipped false".
        if (canForward("complete, skipped " + isSkip)) listener.onVideoAdComplete(isSkip);
    }
}
