/*
 * Callbacks of an interstitial ad from load through click and close.
 */
package com.elvatix.adunion.listener;

public interface OnAuInterstitialAdListener {

    void onInterstitialLoaded();

    void onInterstitialLoadFailed(String message);

    void onInterstitialClicked();

    void onInterstitialClosed();
}
