package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral ad SDK's splash load listener (the SDK can't be had here).
 */
public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int type);

    void onLoadFailed(MBridgeIds ids, String message, int type);

    void isSupportZoomOut(MBridgeIds ids, boolean supported);
}
