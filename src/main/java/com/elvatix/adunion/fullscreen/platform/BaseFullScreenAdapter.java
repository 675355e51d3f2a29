/*
 * Shared part of a full-screen video adapter. load stores the activity, slot and orientation in
 * fields, points the shared callback at the caller's listener and slot, and then calls the
 * subclass's requestAd, which reads those fields. The order matters: requestAd must not run before
 * the fields are set.
 */
package com.elvatix.adunion.fullscreen.platform;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.strategy.fullscreen.adapter.FullScreenAdapter;

public abstract class BaseFullScreenAdapter implements FullScreenAdapter {
    protected Activity context;
    protected AdPosition position;
    protected int orientation;
    protected FullScreenCallback callback = new FullScreenCallback();

    @Override
    public void load(Activity activity, AdPosition position, int orientation, OnAuFullScreenVideoAdListener listener) {
        this.context = activity;
        this.position = position;
        this.orientation = orientation;
        callback.setListener(listener);
        callback.setPosition(position);
        requestAd();
    }

    protected abstract void requestAd();

    @Override
    public void destroy() {
        // Clearing the listener means later SDK callbacks are only logged and never reach the app.
        callback.setListener(null);
    }
}
