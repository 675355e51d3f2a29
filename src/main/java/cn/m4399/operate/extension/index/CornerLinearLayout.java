/*
 * Clips its children to a rectangle with only some corners rounded, chosen by screen orientation.
 * On Lollipop and newer it does this with an outline whose unrounded sides are pushed one radius
 * past the view edge, and adds elevation, padding and translation for a shadow. On older versions
 * it clips the canvas with a path built from the corner-radius array and the size cached in
 * onMeasure.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceHelper;

/**
 * User center dialog: A layout with rounded-corner decoration.
 */
public class CornerLinearLayout extends LinearLayout {
    private final boolean portrait;

    /**
     * Eight values, as x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left, which is the layout Path.addRoundRect expects.
     */
    private final float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
    private final int radius = UserCenterDialogHelper.dpToPx(10);

    /**
     * Cached in onMeasure for the path clip on older versions.
     */
    private int measuredWidth, measuredHeight;

    private boolean clipDisabled;

    public CornerLinearLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        portrait = UserCenterDialogHelper.isPortrait();
        float top = radius;
        // Portrait rounds both top corners: {r,r,r,r,0,0,0,0}. Landscape rounds top-left and
        // bottom-left: {r,r,0,0,0,0,r,r}. `bottom` fills slots 4–5, the bottom-right pair.
        float rightTop = portrait ? radius : 0;
        float bottom = 0;
        float leftBottom = portrait ? 0 : radius;
        setCorners(top, rightTop, bottom, leftBottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!clipDisabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Make rounded corners doesn't affect game both on the right and bottom.
                        int right = portrait ? view.getWidth() : view.getWidth() + radius;
                        int bottom = portrait ? view.getHeight() + radius : view.getHeight();

                        outline.setRoundRect(0, 0, right, bottom, radius);
                    }
                });
                setClipToOutline(true);
                // This local shadows the field and reads orientation from the game config instead
                // of UserCenterDialogHelper.
                boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();

                int shadowRadius = ResourceHelper.dpToPx(6.0F);
                // In landscape the shadow takes right padding and a matching X shift. In portrait
                // there is no padding and the view is shifted down by the shadow size.
                int paddingRight = portrait ? 0 : shadowRadius;

                // Padding
                setPadding(0, 0, paddingRight, 0);
                // Shadow
                float shadow = shadowRadius;
                setElevation(shadow);
                setTranslationY(portrait ? shadow : 0);
                setTranslationX(paddingRight);
                setTranslationZ(ResourceHelper.dpToPx(4.0F));
            } else {
                // The scroll offset moves the clip rect along with scrolled content, so the clip
                // stays over the visible area.
                int sx = getScrollX();
                int sy = getScrollY();
                Path path = new Path();
                path.addRoundRect(new RectF(sx, sy, sx + measuredWidth, sy + measuredHeight), cornerRadii, Path.Direction.CW);
                canvas.clipPath(path);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * Only skips the clipping code on later draws; an outline, elevation or padding already
     * applied stays in place.
     */
    public void setClipDisabled(boolean disabled) {
        this.clipDisabled = disabled;
    }

    private void setCorners(float top, float rightTop, float bottom, float leftBottom) {
        cornerRadii[0] = top;
        cornerRadii[1] = top;
        cornerRadii[2] = rightTop;
        cornerRadii[3] = rightTop;
        cornerRadii[4] = bottom;
        cornerRadii[5] = bottom;
        cornerRadii[6] = leftBottom;
        cornerRadii[7] = leftBottom;
    }
}
