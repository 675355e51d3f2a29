package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral ad SDK's splash show listener (the SDK can't be had here).
 */
public interface MBSplashShowListener {
    void onShowSuccessed(MBridgeIds ids);

    void onShowFailed(MBridgeIds ids, String message);

    void onAdClicked(MBridgeIds ids);

    void onDismiss(MBridgeIds ids, int type);

    void onZoomOutPlayStart(MBridgeIds ids);

    void onZoomOutPlayFinish(MBridgeIds ids);

    void onAdTick(MBridgeIds ids, long millis);
}
