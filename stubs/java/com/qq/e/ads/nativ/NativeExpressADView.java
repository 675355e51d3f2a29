package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandInAds;

/**
 * Stand-in for the Tencent GDT ad SDK's native express ad view (the SDK can't be had here): a plain view; render
 * fills it, going on screen is the exposure, a tap a click, its "Close" corner a close.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final ADSize size;
    private final String label;

    /** What the ad shows: the stand-in's ads are images (pattern type 1); 2 would be a video. */
    public static final class BoundData {
        public int getAdPatternType() {
            return 1;
        }
    }

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener, ADSize size, String label) {
        super(context);
        this.listener = listener;
        this.size = size;
        this.label = label;
    }

    public BoundData getBoundData() {
        return new BoundData();
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        // image ads play no video: nothing to report to it
    }

    public void render() {
        StandInAds.post(() -> {
            if (getChildCount() == 0) {
                StandInAds.fill(this, label, () -> listener.onADClicked(this), () -> listener.onADClosed(this));
                setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
                StandInAds.onShown(this, () -> listener.onADExposure(this));
            }
            listener.onRenderSuccess(this);
        });
    }

    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
