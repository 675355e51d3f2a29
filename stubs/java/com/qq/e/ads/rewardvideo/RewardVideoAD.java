package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAds;

/**
 * Stand-in for the Tencent GDT ad SDK's reward video ad (the SDK can't be had here): a full-screen view that
 * rewards once its video has played through.
 */
public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        loaded = false;
        shown = false;
        StandInAds.post(() -> {
            String error = StandInAds.requestError(GDTAdSdk.getAppId(), posId);
            if (error != null) {
                listener.onError(new AdError(5004, error));
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean isValid() {
        return loaded;
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        shown = true;
        StandInAds.showFullScreen(activity, "GDT reward video " + GDTAdSdk.getAppId() + "/" + posId, StandInAds.VIDEO_MS,
                new StandInAds.FullScreen() {
                    @Override
                    public void shown() {
                        listener.onADShow();
                        listener.onADExpose();
                    }

                    @Override
                    public void clicked() {
                        listener.onADClick();
                    }

                    @Override
                    public void completed() {
                        listener.onVideoComplete();
                        Map<String, Object> reward = new HashMap<>();
                        reward.put("transId", posId + "-" + SystemClock.elapsedRealtime());
                        listener.onReward(reward);
                    }

                    @Override
                    public void closed(boolean completed) {
                        listener.onADClose();
                    }
                });
    }
}
