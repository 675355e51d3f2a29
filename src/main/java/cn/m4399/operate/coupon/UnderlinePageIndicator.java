/*
 * Turns ViewPager scroll events into the position of a single rounded bar. setViewPager registers
 * the view as the pager's page-change listener, onPageScrolled records the page and fractional
 * offset, and onDraw converts them into a bar one page-band wide. Nothing is drawn unless an
 * attached pager has a non-empty adapter.
 */
package cn.m4399.operate.coupon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.m4399.operate.ResourceHelper;

/**
 * Draws a rounded underline under the current page of a
 * {@link androidx.viewpager.widget.ViewPager}, following the scroll offset.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    private float pageOffset;

    private int currentPage;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In edit mode the colour lookup is skipped and the paint keeps its default colour.
        if (isInEditMode()) {
            return;
        }

        paint.setColor(getResources().getColor(ResourceHelper.colorId("m4399_ope_color_ffa92d")));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bail if we don't have a viewpager or count is 0
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        //Make sure we're on a page that still exists
        if (currentPage >= count) {
            // Moves the pager to the last page, which redraws through invalidate. This frame draws
            // nothing.
            setCurrentItem(count - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Example: width 300 with no padding and 3 pages, scrolled halfway past page 1, gives a
        // band of 100 and a bar from 150 to 250.
        final float bandWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1.0f * count);

        // Draw the line for the current page
        final float startLeft = paddingLeft + (currentPage + pageOffset) * bandWidth;
        final float rectTop = getPaddingTop();
        // The bottom edge is a fixed 3 dp from the view's top and is not offset by paddingTop.
        final float startTop = ResourceHelper.dpToPx(3);
        canvas.drawRoundRect(new RectF(startLeft, rectTop, startLeft + bandWidth, startTop),
                ResourceHelper.dpToPx(2), ResourceHelper.dpToPx(2), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageSelected is empty, so the bar position comes only from these scroll callbacks.
        currentPage = position;
        pageOffset = positionOffset;

        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }

        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /** {@link androidx.viewpager.widget.ViewPager} only. */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }

        // setOnPageChangeListener replaces any other listener on a pager. The old pager is
        // detached before the new one is checked.
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }

        // A pager without an adapter is not attached, and viewPager keeps its previous value.
        if (view.getAdapter() == null) {
            return;
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

}
