package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.StandInAds;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's full-screen video ad (the SDK can't be had here): a plain view over the activity,
 * shown once; closing it before the video ends skips.
 */
public class TTFullScreenVideoAd {
    private final String label;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(String label) {
        this.label = label;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (shown) {
            return;
        }
        shown = true;
        StandInAds.showFullScreen(activity, label, StandInAds.VIDEO_MS, new StandInAds.FullScreen() {
            @Override
            public void shown() {
                listener.onAdShow();
            }

            @Override
            public void clicked() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void completed() {
                listener.onVideoComplete();
            }

            @Override
            public void closed(boolean completed) {
                if (!completed) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
    }
}
