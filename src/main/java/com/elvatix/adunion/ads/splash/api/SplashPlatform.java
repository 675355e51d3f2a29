/*
 * Contract for a splash network adapter: load an ad for a waterfall slot into the given container
 * and report through the listener.
 */
package com.elvatix.adunion.ads.splash.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

public interface SplashPlatform {

    void loadAd(Activity activity, ViewGroup container, AdPosition position, OnAuSplashAdListener listener);
}
