package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral ad SDK's reward info (the SDK can't be had here).
 */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
