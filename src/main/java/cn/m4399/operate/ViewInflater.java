package cn.m4399.operate;

import android.view.View;

/**
 * Inflates the SDK's layouts.
 */
public class ViewInflater {
    public static View inflate(int layoutId) {
        // All inflation is left to AppContext.inflate.
        return AppContext.inflate(layoutId);
    }
}
