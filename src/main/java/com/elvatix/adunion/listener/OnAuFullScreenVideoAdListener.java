/*
 * Callbacks of a full-screen video ad; completion also reports whether the video was skipped.
 */
package com.elvatix.adunion.listener;

public interface OnAuFullScreenVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String message);

    void onAdVideoBarClick();

    void onVideoAdClosed();

    void onVideoAdComplete(boolean isSkip);
}
