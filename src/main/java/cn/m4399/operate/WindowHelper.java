package cn.m4399.operate;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Window parameters and screen size for the views the SDK floats over the game's activity.
 */
class WindowHelper {

    /**
     * A wrap-content window over the activity (given its token by the activity's window manager, so
     * it can be added as soon as the activity resumes), placed by x and y from the top left corner.
     */
    static WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Current display metrics in pixels; width and height swap with the orientation.
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
