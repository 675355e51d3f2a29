/*
 * Resolves resource ids by name and type through getIdentifier against the current context's
 * package, then reads strings, drawables, colours and screen metrics through that context's
 * Resources. Every id lookup goes through identifier, so an unknown name yields id 0 rather than
 * an exception; only the readers that take an id throw when handed that 0.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Looks resources up by name in the application's package, so the SDK ships without an R class.
 * Works before {@link AppContext#setup(AppContext.Builder)}: the context then comes from the
 * running application.
 */
public class ResourceHelper {

    /**
     * getIdentifier returns 0 when the package holds no resource of this type and name.
     */
    private static int identifier(String name, String type) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Resources getResources() {
        return AppContext.getContext().getResources();
    }

    // ---- view ids
    public static int id(String name) {
        return identifier(name, "id");
    }

    /**
     * A view id, or a string id where no view has that name (callers use it for both).
     */
    public static int getId(String name) {
        // If no view id has the name, id returns 0 and the string id is tried; if neither exists
        // the result is still 0.
        int id = id(name);
        return id != 0 ? id : stringId(name);
    }

    // ---- strings
    public static int stringId(String name) {
        return identifier(name, "string");
    }

    public static int getStringId(String name) {
        return stringId(name);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(String name) {
        // A missing name gives id 0, and reading id 0 throws Resources.NotFoundException.
        return getString(stringId(name));
    }

    public static String getString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public static String trimTitle(int resId) {
        // Only leading and trailing whitespace is stripped; inner spaces stay.
        return getString(resId).trim();
    }

    // ---- layouts
    public static int layoutId(String name) {
        return identifier(name, "layout");
    }

    // ---- drawables
    public static int drawableId(String name) {
        return identifier(name, "drawable");
    }

    public static Drawable getDrawable(int resId) {
        // A null theme leaves theme attributes inside the drawable unresolved.
        return getResources().getDrawable(resId, null);
    }

    // ---- colours
    public static int colorId(String name) {
        return identifier(name, "color");
    }

    public static int getColor(int resId) {
        // A null theme means colour state lists are read without theme attributes.
        return getResources().getColor(resId, null);
    }

    public static int getColor(String name) {
        return getColor(colorId(name));
    }

    // ---- dimens, styles, anims
    public static int dimenId(String name) {
        return identifier(name, "dimen");
    }

    public static int styleId(String name) {
        return identifier(name, "style");
    }

    public static int animId(String name) {
        return identifier(name, "anim");
    }

    // ---- screen
    public static int dpToPx(float dp) {
        // The cast truncates rather than rounds: at density 1.5, 3dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The metrics follow the current orientation, so width and height swap on rotation.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
