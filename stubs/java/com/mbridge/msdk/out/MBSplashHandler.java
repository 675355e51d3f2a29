package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeSDK;

import standin.StandInAds;

/**
 * Stand-in for the Mintegral ad SDK's splash ad (the SDK can't be had here): loads and shows a plain view (with the logo
 * view below) in the container, counts down, then dismisses.
 */
public class MBSplashHandler {
    private static final int TYPE = 1;
    private final Activity activity;
    private final String unitId;
    private final MBridgeIds ids;
    private View logoView;
    private int logoWidth;
    private int logoHeight;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setLoadTimeOut(long seconds) {
        // the stand-in loads at once: it never times out
    }

    public void setLogoView(View logoView, int width, int height) {
        this.logoView = logoView;
        this.logoWidth = width;
        this.logoHeight = height;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        StandInAds.post(() -> {
            String error = StandInAds.requestError(MBridgeSDK.getAppId(), unitId);
            if (error != null) {
                loadListener.onLoadFailed(ids, error, TYPE);
                return;
            }
            loadListener.onLoadSuccessed(ids, TYPE);
            FrameLayout ad = StandInAds.fill(new FrameLayout(activity), "Mintegral splash " + MBridgeSDK.getAppId()
                    + "/" + unitId, () -> showListener.onAdClicked(ids), null);
            if (logoView != null) {
                ad.addView(logoView, new FrameLayout.LayoutParams(logoWidth, logoHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            StandInAds.countdown(ad, () -> {
                showListener.onShowSuccessed(ids);
                showListener.onAdTick(ids, StandInAds.SPLASH_MS);
            }, () -> showListener.onDismiss(ids, TYPE));
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        });
    }
}
