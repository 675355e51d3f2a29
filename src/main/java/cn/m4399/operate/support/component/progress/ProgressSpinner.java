package cn.m4399.operate.support.component.progress;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ProgressSpinner {
    /**
     * Tints the view as {@link ProgressTint#apply} does and turns it round once a second until
     * its animation is cleared.
     */
    public static void startSpin(ImageView view, int color, int drawableRes) {
        ProgressTint.apply(view, color, drawableRes);
        // Pivots at half the view's own width and height, so it turns in place.
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        // INFINITE with a linear interpolator gives a steady turn with no easing at each 1000 ms
        // lap.
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        view.startAnimation(spin);
    }
}
