package cn.m4399.operate.support.component.progress;

import android.widget.ImageView;

import cn.m4399.operate.ResourceHelper;

public class LoadingAnimator {
    /**
     * Spins the view in the SDK's progress colour.
     */
    public static void start(ImageView view) {
        // Drawable 0 keeps the view's image, or the default progress image.
        ProgressSpinner.startSpin(view, ResourceHelper.getColor("m4399_color_progress"), 0);
    }
}
