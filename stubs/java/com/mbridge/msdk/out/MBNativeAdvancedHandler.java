package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeSDK;

import org.json.JSONObject;

import standin.StandInAds;

/**
 * Stand-in for the Mintegral ad SDK's native advanced ad (the SDK can't be had here): one view group, filled by each load;
 * on screen is the impression, a tap a click, its "Close" corner (when switched on) a close.
 */
public class MBNativeAdvancedHandler {
    private final String unitId;
    private final MBridgeIds ids;
    private final FrameLayout adViewGroup;
    private boolean closeButton;
    private NativeAdvancedAdListener listener;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
        this.adViewGroup = new FrameLayout(activity);
    }

    public void setNativeViewSize(int width, int height) {
        adViewGroup.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
        closeButton = state == MBMultiStateEnum.positive;
    }

    public void setPlayMuteState(int state) {
        // the stand-in serves images: no sound to mute
    }

    public void autoLoopPlay(int mode) {
        // the stand-in serves images: no video to loop
    }

    public void setViewElementStyle(JSONObject style) {
        // the stand-in's ad is one plain label: no elements to style
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAds.post(() -> {
            String error = StandInAds.requestError(MBridgeSDK.getAppId(), unitId);
            if (error != null) {
                listener.onLoadFailed(ids, error);
                return;
            }
            adViewGroup.removeAllViews();
            StandInAds.fill(adViewGroup, "Mintegral native " + MBridgeSDK.getAppId() + "/" + unitId,
                    () -> listener.onClick(ids), closeButton ? () -> {
                        release();
                        listener.onClose(ids);
                    } : null);
            StandInAds.onShown(adViewGroup, () -> listener.onLogImpression(ids));
            listener.onLoadSuccessed(ids);
        });
    }

    public void onResume() {
        // nothing is paused in the stand-in
    }

    public void release() {
        if (adViewGroup.getParent() != null) {
            ((ViewGroup) adViewGroup.getParent()).removeView(adViewGroup);
        }
    }
}
