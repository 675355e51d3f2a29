/*
 * Sits between a network adapter and the caller's reward video listener. Each of the six callbacks
 * first logs the event with the slot, then forwards it only when a listener is set. The listener
 * and slot are replaced on every load and the listener is cleared by reset, so events arriving
 * after reset are logged but dropped.
 */
package com.elvatix.adunion.rewardvideo.platform;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.library.util.LogUtils;

/**
 * Hands reward video callbacks on to the listener set, if any.
 */
public class RewardVideoDispatcher implements OnAuRewardVideoAdListener {
    private OnAuRewardVideoAdListener listener;
    private AdPosition position;

    public void setListener(OnAuRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void setPosition(AdPosition position) {
        this.position = position;
    }

    /** Logs the event; true when a listener is set to hand it on to. */
    private boolean canForward(String event) {
        // The log comes before the null check, so dropped events still show in debug logs; a null
        // position prints as "null".
        LogUtils.log("reward video " + event + " " + position);
        return listener != null;
    }

    @Override
    public void onVideoAdLoaded() {
        if (canForward("loaded")) listener.onVideoAdLoaded();
    }

    @Override
    public void onVideoAdShow() {
        if (canForward("show")) listener.onVideoAdShow();
    }

    @Override
    public void onVideoAdFailed(String message) {
        if (canForward("failed " + message)) listener.onVideoAdFailed(message);
    }

    @Override
    public void onVideoAdClicked() {
        if (canForward("clicked")) listener.onVideoAdClicked();
    }

    @Override
    public void onVideoAdClosed() {
        if (canForward("closed")) listener.onVideoAdClosed();
    }

    @Override
    public void onVideoAdComplete() {
        if (canForward("complete")) listener.onVideoAdComplete();
    }
}
