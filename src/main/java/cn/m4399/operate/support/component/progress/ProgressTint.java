package cn.m4399.operate.support.component.progress;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import cn.m4399.operate.ResourceHelper;

public class ProgressTint {
    /**
     * Tints the view's image with color; drawableRes, when not 0, replaces the image first, and a
     * view with no image gets the SDK's progress image.
     */
    public static void apply(ImageView view, int color, int drawableRes) {
        if (drawableRes != 0) {
            view.setImageResource(drawableRes);
        } else if (view.getDrawable() == null) {
            view.setImageResource(ResourceHelper.drawableId("m4399_ope_support_progress"));
        }
        // SRC_IN keeps the image's shape (its alpha) and paints all of it in color, so one
        // drawable serves any colour.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
