package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import standin.StandInAds;

/**
 * Stand-in for the Tencent GDT ad SDK's splash ad (the SDK can't be had here): shows a plain view in the container,
 * counts down, then dismisses.
 */
public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandInAds.post(() -> {
            String error = StandInAds.requestError(GDTAdSdk.getAppId(), posId);
            if (error != null) {
                listener.onNoAD(new AdError(5004, error));
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 1800000);
            View ad = StandInAds.fill(new FrameLayout(activity), "GDT splash " + GDTAdSdk.getAppId() + "/" + posId,
                    listener::onADClicked, null);
            StandInAds.countdown(ad, () -> {
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(StandInAds.SPLASH_MS);
            }, listener::onADDismissed);
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        });
    }
}
