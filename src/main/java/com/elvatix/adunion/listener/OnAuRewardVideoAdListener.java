package com.elvatix.adunion.listener;

/**
 * Reward video callbacks for a RewardVideoPlatform.loadAd call.
 */
public interface OnAuRewardVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String message);

    void onVideoAdClicked();

    void onVideoAdClosed();

    /** The video was watched through: the reward is due. */
    void onVideoAdComplete();
}
