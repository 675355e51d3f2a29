package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandInAds;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's native express ad (the SDK can't be had here): render makes a plain view of the
 * slot's express size; on screen is the show, a tap a click, its "Close" corner the dislike choice.
 */
public class TTNativeExpressAd {
    private static final int TYPE_BROWSER = 2;
    private final Context context;
    private final AdSlot slot;
    private final String label;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View view;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot, String label) {
        this.context = context;
        this.slot = slot;
        this.label = label;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /** The stand-in's ads open a page, never an app download. */
    public int getInteractionType() {
        return TYPE_BROWSER;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // no downloads: nothing to report to it
    }

    public void render() {
        StandInAds.post(() -> {
            final FrameLayout ad = new FrameLayout(context);
            StandInAds.fill(ad, label, () -> listener.onAdClicked(ad, TYPE_BROWSER), () -> {
                destroy();
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "Not interested", false);
                }
            });
            int width = slot.expressWidth > 0 ? (int) slot.expressWidth : -1;
            int height = slot.expressHeight > 0 ? (int) slot.expressHeight : -2;
            ad.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            StandInAds.onShown(ad, () -> listener.onAdShow(ad, TYPE_BROWSER));
            view = ad;
            listener.onRenderSuccess(ad, slot.expressWidth, slot.expressHeight);
        });
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
