package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandInAds;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's splash ad (the SDK can't be had here): a plain view the caller puts on screen; it
 * counts down, and its "Close" corner skips.
 */
public class TTSplashAd {
    private static final int TYPE = 2;
    private final View view;
    private AdInteractionListener listener;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, String label) {
        final FrameLayout ad = new FrameLayout(context);
        StandInAds.fill(ad, label, () -> listener.onAdClicked(ad, TYPE), () -> {
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
                listener.onAdSkip();
            }
        });
        StandInAds.countdown(ad, () -> listener.onAdShow(ad, TYPE), () -> listener.onAdTimeOver());
        view = ad;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
