package cn.m4399.operate;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Colours from the view's theme.
 */
public class ThemeUtils {
    /**
     * The theme's accent colour, or the view's text colour when the theme has none.
     */
    public static int getThemeColor(TextView view) {
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return view.getCurrentTextColor();
    }
}
