/*
 * Passes splash events from a network adapter on to the app's listener and logs each one with the
 * current slot first. Every event goes through dispatch. dispatch checks for a listener only when
 * the call actually runs, so if the listener is cleared before a posted callback runs, that event
 * is dropped. The position set by setPosition is used only in the log line.
 */
package com.elvatix.adunion.ads.splash;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ThreadUtils;

/**
 * Hands splash callbacks on to the listener set, if any.
 */
public class SplashListenerProxy implements OnAuSplashAdListener {
    private final boolean mainThread;
    private OnAuSplashAdListener listener;
    private AdPosition position;

    public SplashListenerProxy() {
        this(false);
    }

    /**
     * @param mainThread hand the callbacks on on the main thread, as a network SDK may call back on its own
     */
    public SplashListenerProxy(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public void setListener(OnAuSplashAdListener listener) {
        this.listener = listener;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    @Override
    public void onSplashExposure() {
        dispatch("exposure", () -> listener.onSplashExposure());
    }

    @Override
    public void onSplashDismissed() {
        dispatch("dismissed", () -> listener.onSplashDismissed());
    }

    @Override
    public void onSplashLoadFailed(final String message) {
        dispatch("failed " + message, () -> listener.onSplashLoadFailed(message));
    }

    @Override
    public void onSplashClicked() {
        dispatch("clicked", () -> listener.onSplashClicked());
    }

    private void dispatch(String event, final Runnable call) {
        LogUtils.log("splash " + event + " " + position);
        // The null check sits inside the runnable rather than before posting, because the listener
        // can be replaced between posting to the UI thread and running.
        Runnable guarded = () -> {
            if (listener != null) {
                call.run();
            }
        };
        if (mainThread) {
            ThreadUtils.runOnUiThread(guarded);
        } else {
            // When the main-thread option is off, the callback runs on whatever thread the network
            // SDK called in on.
            guarded.run();
        }
    }
}
