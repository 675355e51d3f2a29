package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import standin.StandInAds;

/**
 * Stand-in for the Tencent GDT ad SDK's interstitial ad (the SDK can't be had here): loadAD gives a popup ad,
 * loadFullScreenAD a full-screen video; either shows as a plain view over the activity until closed.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private int maxVideoDuration;
    private boolean loaded;
    private boolean video;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        // the stand-in's videos are silent views: nothing to set
    }

    public void setMaxVideoDuration(int seconds) {
        this.maxVideoDuration = seconds;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean fullScreen) {
        loaded = false;
        StandInAds.post(() -> {
            String error = StandInAds.requestError(GDTAdSdk.getAppId(), posId);
            if (error != null) {
                listener.onNoAD(new AdError(5004, error));
                return;
            }
            video = fullScreen;
            loaded = true;
            listener.onADReceive();
            if (fullScreen) {
                listener.onVideoCached();
            } else {
                listener.onRenderSuccess();
            }
        });
    }

    public boolean isValid() {
        return loaded;
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity on) {
        if (!loaded) {
            return;
        }
        loaded = false;
        long videoMs = video ? Math.min(StandInAds.VIDEO_MS, maxVideoDuration > 0 ? maxVideoDuration * 1000L : StandInAds.VIDEO_MS) : 0;
        StandInAds.showFullScreen(on, "GDT " + (video ? "video " : "interstitial ") + GDTAdSdk.getAppId() + "/" + posId,
                videoMs, new StandInAds.FullScreen() {
                    @Override
                    public void shown() {
                        listener.onADOpened();
                        listener.onADExposure();
                        if (mediaListener != null) {
                            mediaListener.onVideoStart();
                        }
                    }

                    @Override
                    public void clicked() {
                        listener.onADClicked();
                    }

                    @Override
                    public void completed() {
                        if (mediaListener != null) {
                            mediaListener.onVideoComplete();
                        }
                    }

                    @Override
                    public void closed(boolean completed) {
                        listener.onADClosed();
                    }
                });
    }

    public void destroy() {
        loaded = false;
    }
}
