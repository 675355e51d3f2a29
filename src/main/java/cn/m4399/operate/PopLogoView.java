/*
 * Custom square view that draws a floating logo image with an optional red dot, sized and skinned
 * by a PopStyle that PopLogoBuilder fills with density-based defaults and resource drawables. Each
 * setter stores its value and invalidates only when the value changes. onDraw then picks the
 * locked, hidden or normal image and applies the alpha; for a nonzero progress from updateProgress
 * it first slides and rotates the canvas toward the current direction by progress times half the
 * size. The view always measures itself at the style size.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

class PopLogoView extends View {
    /**
     * About 0.7071, the cosine of 45 degrees; it places the dot on the diagonal from the centre.
     */
    private static final float SQRT_HALF = (float) (Math.sqrt(0.5f));
    final PopStyle config;
    /**
     * Selects how onDraw offsets the canvas; LEFT applies until it is changed.
     */
    int direction = DIRECTION_LEFT;
    static final float MIN_PROGRESS = 0.00f;
    static final int DIRECTION_LEFT = 1;
    static final int DIRECTION_RIGHT = 2;
    static final int DIRECTION_UP = 3;
    static final int DIRECTION_DOWN = 4;
    // props
    private boolean locked;
    private boolean hidden;
    private boolean showDot;
    private int rotation;
    /**
     * 255 is fully opaque; the value is passed to the drawable on every draw.
     */
    private int alpha = 255;
    /**
     * Fraction of half the view size to shift by; at 0 nothing is shifted or rotated.
     */
    private float progress;
    private boolean animating;

    private final Paint paint;

    PopLogoView(Context context, PopStyle config) {
        super(context);
        this.config = config;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(config.dimens.textSize);
    }

    static PopLogoBuilder builder(Context context) {
        return new PopLogoBuilder(context);
    }

    void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidate();
        }
    }

    public int getSize() {
        return config.dimens.size;
    }

    void setHidden(boolean hidden) {
        if (this.hidden == hidden)
            return;
        this.hidden = hidden;
        invalidate();
    }

    void setDotVisible(boolean visible) {
        if (showDot == visible)
            return;
        showDot = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int s = config.dimens.size;
        final int rs = s / 2;
        // Example with size 120, so rs is 60, progress 0.5 and direction LEFT: the canvas rotates
        // about (30, 60) and moves 30 pixels left. DOWN, and any other value, only translates and
        // never rotates.
        if (progress > MIN_PROGRESS) {
            if (direction == DIRECTION_UP) {
                canvas.rotate(rotation, rs, rs * (1.0f - progress));
                canvas.translate(0, -rs * progress);
            } else if (direction == DIRECTION_LEFT) {
                canvas.rotate(rotation, rs * (1.0f - progress), rs);
                canvas.translate(-rs * progress, 0);
            } else if (direction == DIRECTION_RIGHT) {
                canvas.rotate(rotation, rs * (1.0f + progress), rs);
                canvas.translate(rs * progress, 0);
            } else {
                canvas.translate(0, rs * progress);
            }
        }

        Drawable logo;
        // Locked takes precedence over hidden; otherwise index 1 of logos is the hidden image and
        // index 0 the normal one.
        if (locked) {
            logo = config.drawables.logo;
        } else {
            logo = config.drawables.logos[hidden ? 1 : 0];
        }
        // Bounds and alpha are set on every draw so the drawable fills the s by s square with the
        // current opacity.
        logo.setBounds(0, 0, s, s);
        logo.setAlpha(alpha);
        logo.draw(canvas);

        if (showDot) {
            int dotRadius = config.dimens.dotRadius;
            paint.setColor(0xFFFF0000);
            // rx is negative for a dot smaller than half the view: rs 60 and dotRadius 8 give rx
            // -52 and a centre near (23.2, 23.2), 52 pixels from the middle, so the dot's edge
            // touches the view's inscribed circle at the upper left.
            int rx = dotRadius - rs;
            float cx = (rs) + SQRT_HALF * (rx);
            float cy = cx;
            if (animating && direction == DIRECTION_UP) {
                cy = (rs) + SQRT_HALF * (dotRadius - rs - rx * 2 * progress);
            } else if (animating && direction == DIRECTION_LEFT) {
                cx = (rs) + SQRT_HALF * (dotRadius - rs - rx * 2 * progress);
            }
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always size by size.
        int size = config.dimens.size;
        setMeasuredDimension(size, size);
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            invalidate();
        }
    }

    /**
     * 更新进度。
     *
     * @param rotation 旋转角度
     * @param percent  进度
     */
    void updateProgress(int rotation, float percent) {
        // Exact float comparison; a call with the same percent but a new rotation is dropped
        // entirely, because this return comes first.
        if (percent == progress) {
            return;
        }
        animating = false;
        progress = percent;
        if (rotation != this.rotation) {
            this.rotation = rotation;
        }
        // A negative percent is stored but does not trigger a redraw.
        if (percent >= MIN_PROGRESS) {
            invalidate();
        }
    }

    /**
     * Handed from the builder to the view; its inner classes are non-static, so each belongs to
     * one PopStyle.
     */
    static class PopStyle {
        final PopSizes dimens;
        final PopDrawables drawables;

        PopStyle() {
            dimens = new PopSizes();
            drawables = new PopDrawables();
        }

        class PopDrawables {
            /**
             * The pair used when not locked: index 0 is the normal image and index 1 the hidden
             * one.
             */
            Drawable[] logos;
            /**
             * The image shown while locked, whatever hidden is.
             */
            Drawable logo;
        }

        class PopSizes {
            int size;
            int textSize;
            int dotRadius;
            int rotation;
        }
    }

    static class PopLogoBuilder {
        private final PopStyle style;
        private final Context context;

        private void initDefaults() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Pixels per dp and per sp for this display; at density 2, for example, the logo is
            // 120 px wide and the dot radius is 8 px.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, metrics);
            float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, metrics);

            PopStyle.PopSizes sizes = style.dimens;
            sizes.size = (int) (60 * density);
            sizes.textSize = (int) (9 * sp);
            sizes.dotRadius = (int) (4 * density);
            sizes.rotation = 0;
            Drawable[] logos = new Drawable[2];
            logos[0] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_one_normal"));
            logos[1] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_one_hide"));
            style.drawables.logos = logos;
            style.drawables.logo = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_lock"));
        }

        PopLogoBuilder setRotation(int rotation) {
            style.dimens.rotation = rotation;
            return this;
        }

        PopLogoBuilder setStyle(int type) {
            // Types 1 to 3 swap in a new normal and hidden pair, some reusing the hidden image of
            // another set; any other type keeps the pair from initDefaults or from an earlier
            // call.
            Drawable[] logos = new Drawable[2];
            if (type == 1) {
                logos[0] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_two_normal"));
                logos[1] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_two_hide"));
            } else if (type == 2) {
                logos[0] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_three_normal"));
                logos[1] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_two_hide"));
            } else if (type == 3) {
                logos[0] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_four_normal"));
                logos[1] = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_pop_logo_one_hide"));
            } else {
                logos = style.drawables.logos;
            }

            style.drawables.logos = logos;
            return this;
        }

        /**
         * Private, so instances come only from PopLogoView.builder; defaults load here, so
         * setStyle and setRotation only override them.
         */
        private PopLogoBuilder(Context context) {
            this.context = context;
            style = new PopStyle();
            initDefaults();
        }

        /**
         * The view receives the builder's own PopStyle, not a copy, so builder calls made after
         * build still change that view's style.
         */
        public PopLogoView build() {
            return new PopLogoView(context, style);
        }
    }
}
