package com.mbridge.msdk.newinterstitial.out;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import standin.StandInAds;

/**
 * Stand-in for the Mintegral ad SDK's interstitial ad (the SDK can't be had here): a plain video view over the activity
 * (the context given), shown once per load, until closed.
 */
public class MBNewInterstitialHandler {
    private final Context context;
    private final String unitId;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = false;
        StandInAds.post(() -> {
            String error = StandInAds.requestError(MBridgeSDK.getAppId(), unitId);
            if (error != null) {
                listener.onResourceLoadFail(ids, error);
                return;
            }
            listener.onLoadCampaignSuccess(ids);
            ready = true;
            listener.onResourceLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready && context instanceof Activity;
    }

    public void show() {
        if (!isReady()) {
            StandInAds.post(() -> listener.onShowFail(ids, "no ad ready"));
            return;
        }
        ready = false;
        StandInAds.showFullScreen((Activity) context, "Mintegral interstitial " + MBridgeSDK.getAppId() + "/" + unitId,
                StandInAds.VIDEO_MS, new StandInAds.FullScreen() {
                    @Override
                    public void shown() {
                        listener.onAdShow(ids);
                    }

                    @Override
                    public void clicked() {
                        listener.onAdClicked(ids);
                    }

                    @Override
                    public void completed() {
                        listener.onVideoComplete(ids);
                    }

                    @Override
                    public void closed(boolean completed) {
                        listener.onAdClose(ids, new RewardInfo(completed));
                    }
                });
    }
}
