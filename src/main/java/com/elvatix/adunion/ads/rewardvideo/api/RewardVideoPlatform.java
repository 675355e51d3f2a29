/*
 * Contract for one network's reward video adapter: loadAd fetches an ad for a waterfall slot and
 * reports through the listener, show plays it, and reset clears the adapter.
 */
package com.elvatix.adunion.ads.rewardvideo.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;

public interface RewardVideoPlatform {

    void loadAd(Activity activity, AdPosition position, OnAuRewardVideoAdListener listener);

    void show(Activity activity, AdPosition position);

    void reset();
}
