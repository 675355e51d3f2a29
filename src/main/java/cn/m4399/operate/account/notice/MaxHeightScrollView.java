/*
 * A ScrollView whose height is capped at a pixel size read from a dimension resource, so taller
 * content scrolls inside that limit instead of growing the view.
 */
package cn.m4399.operate.account.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.ResourceHelper;

/** Scroll view whose height is limited to a dimension resource */
public class MaxHeightScrollView extends ScrollView {
    /**
     * Read once per instance, after the ScrollView constructor has attached the context, so
     * getResources() is usable here.
     */
    private final int maxHeight =
            getResources()
                    .getDimensionPixelOffset(
                            ResourceHelper.dimenId("m4399_ope_notice_dialog_scroll_height"));

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap replaces the parent's spec outright: with maxHeight 400px the view
        // measures at most 400 whether the parent offered 800 exactly or no limit. Zero or less
        // keeps the parent's spec.
        int heightSpec =
                maxHeight > 0
                        ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                        : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
