/*
 * Contract for a full screen video network adapter: load with an orientation and listener, show on
 * an activity, then destroy it.
 */
package com.elvatix.adunion.strategy.fullscreen.adapter;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;

public interface FullScreenAdapter {

    void load(Activity activity, AdPosition position, int orientation, OnAuFullScreenVideoAdListener listener);

    void showAd(Activity activity, AdPosition position);

    void destroy();
}
