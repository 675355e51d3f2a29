package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

import standin.StandInAds;

/**
 * Stand-in for the Mintegral ad SDK's reward video ad (the SDK can't be had here): a plain view over the activity (the
 * context given) that completes once its video has played through.
 */
public class MBRewardVideoHandler {
    private final Context context;
    private final String unitId;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = false;
        StandInAds.post(() -> {
            String error = StandInAds.requestError(MBridgeSDK.getAppId(), unitId);
            if (error != null) {
                listener.onVideoLoadFail(ids, error);
                return;
            }
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public void show(String rewardId) {
        if (!ready || !(context instanceof Activity)) {
            StandInAds.post(() -> listener.onShowFail(ids, ready ? "no activity to show in" : "no ad loaded"));
            return;
        }
        ready = false;
        StandInAds.showFullScreen((Activity) context, "Mintegral reward video " + MBridgeSDK.getAppId() + "/" + unitId,
                StandInAds.VIDEO_MS, new StandInAds.FullScreen() {
                    @Override
                    public void shown() {
                        listener.onAdShow(ids);
                    }

                    @Override
                    public void clicked() {
                        listener.onVideoAdClicked(ids);
                    }

                    @Override
                    public void completed() {
                        listener.onVideoComplete(ids);
                        listener.onEndcardShow(ids);
                    }

                    @Override
                    public void closed(boolean completed) {
                        listener.onAdClose(ids, new RewardInfo(completed));
                    }
                });
    }
}
