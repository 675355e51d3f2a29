/*
 * Estimates the on-screen navigation bar height for an activity. It combines a display-size
 * comparison, a brand-specific system setting, the framework navigation_bar_height dimension and
 * the visibility of the navigationBarBackground view. getNavigationBarHeight runs these in order
 * and returns 0 as soon as one reports no visible bar. isNavigationHidden is a separate check on
 * system UI flags, with its result cached in a static field. Contexts passed in are cast to
 * Activity.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SystemInfo;
import cn.m4399.operate.DeviceHelper;

/**
 * navigation bar 帮助类
 */
public class NavigationBarHelper {

    /**
     * Sticky: once a hidden bar is detected it stays true for the life of the class, while false
     * results are recomputed on each call.
     */
    private static boolean navBarHiddenCache = false;

    /**
     * 获取 navigation bar 高度，兼容性处理<br>
     *
     * @param context activity/fragment
     * @return navigation bar 高度
     */
    public static int getNavigationBarHeight(boolean skipOnScreenCheck, Context context) {
        // skipOnScreenCheck bypasses only the display-size test; the setting and visibility checks
        // still apply. A non-Activity context throws ClassCastException once measurement is
        // reached.
        return (skipOnScreenCheck || hasNavigationBarOnScreen(context)) ?
                (isNavBarHiddenBySetting(context) ? 0 : measureNavigationBarHeight((Activity) context))
                : 0;
    }

    /**
     * 是否按键板已隐藏，检测到隐藏后结果会被缓存<br>
     * <p>
     * 同时检查窗口属性与 DecorView 的 SYSTEM_UI_FLAG_HIDE_NAVIGATION 标志
     *
     * @param context activity
     * @return 按键板是否已隐藏
     */
    public static boolean isNavigationHidden(Context context) {
        // 没有先使用缓存
        if (!navBarHiddenCache) {
            final Window window = ((Activity) context).getWindow();
            final int visibility = window.getDecorView().getSystemUiVisibility();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // The bar counts as hidden if either the window attributes or the decor view carries
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION.
            final int doubleCheckWindowFullscreen = attributes.systemUiVisibility | visibility;
            navBarHiddenCache = (doubleCheckWindowFullscreen & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    != 0;
        }
        return navBarHiddenCache;
    }

    /**
     * 读取各品牌的系统设置，判断导航栏是否被设置隐藏
     *
     * @param context activity/fragment
     * @return true：设置值不为 0，导航栏已隐藏
     */
    private static boolean isNavBarHiddenBySetting(Context context) {
        // Below API 17, or when the key is absent (default 0), the bar counts as not hidden by
        // settings.
        return 0 != (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                Settings.Global.getInt(context.getContentResolver(), brandSettingKey(), 0) : 0);
    }

    /**
     * @param activity activity
     * @return navigation bar 高度，不可见时为 0
     */
    private static int measureNavigationBarHeight(Activity activity) {
        int height = 0;
        if (isNavigationBarVisible(activity)) {
            // The framework dimen is looked up by name. An id of 0 means it does not exist, and
            // the height stays 0.
            final int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                height = activity.getResources().getDimensionPixelSize(id);
            }
        }
        return height;
    }

    /**
     * @param activity activity
     * @return 判断按键板是否可见
     */
    private static boolean isNavigationBarVisible(Activity activity) {
        // Any reported cutout type counts as visible without inspecting views.
        if (0 != DeviceHelper.getCutoutType()) {
            return true;
        }
        View navigationBarBackground = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ConstantConditions
            navigationBarBackground = activity.findViewById(android.R.id.navigationBarBackground);
        }
        // A missing view counts as no bar, including below API 21 where it is never looked up.
        if (null == navigationBarBackground) {
            return false;
        }
        final int visibility = navigationBarBackground.getVisibility();
        return !(visibility == View.GONE || visibility == View.INVISIBLE);
    }

    /**
     * 华为及其他品牌：navigationbar_is_min
     * 小米：force_fsg_nav_bar
     * vivo、OPPO：navigation_gesture_on
     *
     * @return navigation bar 隐藏设置的key
     */
    private static String brandSettingKey() {
        // Matching ignores case. An empty or unlisted brand uses the same key as HUAWEI.
        final String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("HUAWEI")) {
            return "navigationbar_is_min";
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else {
            return "navigationbar_is_min";
        }
    }

    /**
     * @param context activity
     * @return 判断当前界面有无 NavigationBar
     */
    private static boolean hasNavigationBarOnScreen(Context context) {
        // Below API 17, getRealSize is not called and the bar is reported absent.
        if (SystemInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 真实尺寸大于（可用尺寸 + 额外高度）时认为存在导航栏
            int usableWidth = windowManager.getDefaultDisplay().getWidth();
            int usableHeight = windowManager.getDefaultDisplay().getHeight();
            // Counts as portrait if either the SDK config says so or the activity requests
            // portrait.
            boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait()
                    || (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int cutoutHeight = DeviceHelper.getCutoutHeight(context);
            // 竖屏时比较高度，横屏时比较宽度
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            // Example: real height 2340, usable height 2200 and cutout 80 give 2340 > 2280, so a
            // bar is assumed.
            return isPortrait ? point.y > usableHeight + cutoutHeight :
                    point.x > usableWidth + cutoutHeight;
        }
        return false;
    }

}
