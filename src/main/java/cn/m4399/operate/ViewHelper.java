package cn.m4399.operate;

import android.view.View;

/**
 * Inflates the SDK's layouts. {@link ViewInflater} is the same helper.
 */
public class ViewHelper {
    public static View inflate(int layoutId) {
        return AppContext.inflate(layoutId);
    }
}
