/*
 * Static helpers for a window's system UI. hideSoftInput closes the keyboard, using the focused
 * view or else the decor view. immerse, immerseDialog and hideSystemBars share applyFlags, which
 * makes the status bar transparent and ORs extra flags into the decor view's visibility, so flags
 * set earlier are kept. The cutout helpers read framework resources: whether a built-in cutout
 * string is defined and non-empty, and the status bar height, which is reported as the cutout
 * height.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen helpers: soft input, immersive system bars and the display cutout.
 */
public class DeviceHelper {
    private static final int IMMERSE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Adds to IMMERSE_FLAGS the flags that hide both the navigation and status bars; the sticky
     * immersive flag lets bars that were swiped in hide again by themselves.
     */
    private static final int HIDE_FLAGS = IMMERSE_FLAGS | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view's token when nothing has focus, so the call still targets
        // this window.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static void applyFlags(Window window, int flags) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // ORed with the current flags, so calling immerse after hideSystemBars leaves the bars
        // hidden.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    /**
     * Draws the content under a transparent status bar.
     */
    public static void immerse(Activity activity) {
        if (activity != null) {
            applyFlags(activity.getWindow(), IMMERSE_FLAGS);
        }
    }

    public static void immerseDialog(Dialog dialog) {
        // The dialog must be non-null; only its window is null-checked, in applyFlags.
        applyFlags(dialog.getWindow(), IMMERSE_FLAGS);
    }

    public static void hideSystemBars(Activity activity) {
        if (activity != null) {
            applyFlags(activity.getWindow(), HIDE_FLAGS);
        }
    }

    /**
     * 1 when the display has a cutout, else 0.
     */
    public static int getCutoutType() {
        Resources system = Resources.getSystem();
        // Looked up by name because this is an internal framework resource. An id of 0 means the
        // system does not define it, and the result is then 0.
        int id = system.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && !TextUtils.isEmpty(system.getString(id)) ? 1 : 0;
    }

    /**
     * The height a cutout takes at the top: the status bar's.
     */
    public static int getCutoutHeight(Context context) {
        Resources res = context.getResources();
        // Returns 0 when the framework has no such dimension.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
