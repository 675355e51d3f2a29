/*
 * Base for interstitial adapters. The public load stores the activity and slot, points the shared
 * callback at the caller's listener and slot, and then runs the subclass's no-argument load.
 * destroy only sets the cancelled flag for subclasses to read; the listener stays in place.
 */
package com.elvatix.adunion.interstitial2;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The interface is written fully qualified because this class has the same simple name.
 */
public abstract class InterstitialAdapter implements com.elvatix.adunion.strategy.interstitial.adapter.InterstitialAdapter {
    protected Activity activity;
    protected AdPosition position;
    protected InterstitialCallback listener = new InterstitialCallback();
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public void load(Activity activity, AdPosition position, OnAuInterstitialAdListener listener) {
        this.activity = activity;
        this.position = position;
        this.listener.setListener(listener);
        this.listener.setPosition(position);
        load();
    }

    protected abstract void load();

    @Override
    public void destroy() {
        cancelled.set(true);
    }
}
