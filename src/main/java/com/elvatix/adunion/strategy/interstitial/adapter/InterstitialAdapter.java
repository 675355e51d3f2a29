/*
 * Contract for an interstitial network adapter: load with a listener, show the loaded ad, then
 * destroy it.
 */
package com.elvatix.adunion.strategy.interstitial.adapter;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

public interface InterstitialAdapter {

    void load(Activity activity, AdPosition position, OnAuInterstitialAdListener listener);

    void show();

    void destroy();
}
