/*
 * Base for reward video adapters: the public loadAd saves the activity and slot, re-targets the
 * shared dispatcher, then runs the subclass's no-argument loadAd; reset detaches the caller, so
 * later network events are only logged.
 */
package com.elvatix.adunion.rewardvideo.platform;

import android.app.Activity;

import com.elvatix.adunion.ads.rewardvideo.api.RewardVideoPlatform;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;

public abstract class BaseRewardVideoAd implements RewardVideoPlatform {
    protected Activity context;
    protected AdPosition position;
    protected RewardVideoDispatcher callback = new RewardVideoDispatcher();

    @Override
    public void loadAd(Activity activity, AdPosition position, OnAuRewardVideoAdListener listener) {
        this.context = activity;
        this.position = position;
        callback.setListener(listener);
        callback.setPosition(position);
        loadAd();
    }

    protected abstract void loadAd();

    @Override
    public void reset() {
        callback.setListener(null);
    }
}
