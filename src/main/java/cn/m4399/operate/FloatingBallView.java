/*
 * Draws a full-width, non-touchable overlay strip near the bottom of the screen, with a centred
 * rounded panel, an icon and a label. The strip is highlighted when a dragged point falls inside
 * the panel. The constructor builds the density-scaled Config, the window params and the screen
 * size. show adds the view to the WindowManager once, onScreenSizeChanged stores the new size and
 * repositions an attached view, and remove detaches it. updateHighlight flips the hover flag and
 * redraws only on change, and onDraw picks the active or idle text, icon and color from that flag.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Overlay view that shows the close area with a rubbish icon at the bottom of
 * the screen.
 */
class FloatingBallView extends View implements ScreenSizeWatcher.Listener {
    /**
     * Shared by all drawing. onDraw changes its color and alpha on each pass, while its text size
     * and centre alignment are set once in the constructor.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF rect = new RectF();
    private final Config config;
    private final Context context;

    // Layout of current window
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private boolean closeHover;
    private int screenWidth;
    private int screenHeight;
    /**
     * Records whether the view has been added to the window manager, so that show, remove and
     * screen-size updates act only in the matching state.
     */
    private boolean attached;

    FloatingBallView(Context context) {
        super(context);
        this.context = context;

        config = new Config();
        // Must run before the text size is read below, because Config starts with zero dimensions.
        applyConfig();

        layoutParams = WindowHelper.createLayoutParams(context);
        // Touches pass through to whatever lies beneath; the strip reacts only to coordinates
        // handed to updateHighlight.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Pair<Integer, Integer> displaySize = WindowHelper.getScreenSize(context);
        screenWidth = displaySize.first;
        screenHeight = displaySize.second;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(config.dimens.textSize);
    }

    private void applyConfig() {
        // These are the pixel sizes of one dp and one sp on this display, used to scale every
        // dimension below. At a density of 3, buttonSize is 150 px and panelWidth is 900 px.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());

        config.colors.backgroundColor = 0xffffffff;
        config.colors.accentColor = Color.parseColor("#ff9515");

        config.dimens.buttonSize = (int) (50 * dp);
        config.dimens.panelWidth = (int) (300 * dp);
        config.dimens.margin = (int) (10 * dp);
        config.dimens.textSize = (int) (13 * sp);
        config.dimens.edgeOffset = (int) (30 * dp);

        config.appearance.closeText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_close_area_content"));
        config.appearance.closeTextActive = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_close_area_content_in"));
        config.appearance.rubbishIcon = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_ball_rubbish"));
        config.appearance.rubbishIconActive = ResourceHelper.getDrawable(ResourceHelper.drawableId("m4399_ope_ball_rubbish_in"));
    }

    void show() {
        attachOrUpdate(false);
    }

    @Override
    public void onScreenSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // A detached view only has its size stored here; it gets the new position when show runs.
        if (attached) {
            attachOrUpdate(true);
        }
    }

    boolean isHighlighted() {
        return closeHover;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hidden area.
        paint.setColor(Color.BLACK);
        paint.setAlpha(80);

        // Half the button size, so the panel ends are fully rounded across the strip's height.
        float radius = config.dimens.buttonSize >> 1;
        float left = (getWidth() - config.dimens.panelWidth) / 2f;
        float right = (getWidth() + config.dimens.panelWidth) / 2f;
        rect.set(left, 0, right, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setAlpha(255);
        Paint.FontMetrics fm = paint.getFontMetrics();

        int edge = getHeight() / 2;
        int size = config.dimens.textSize;
        // Centres the glyphs on the strip's vertical middle. Ascent is negative, so subtracting
        // the average of descent and ascent moves the baseline below the centre.
        int offset = (int) (edge - (fm.descent + fm.ascent) / 2f);
        int iconTop = edge - size / 2;
        int iconBottom = edge + size / 2;

        Drawable drawable = closeHover ? config.appearance.rubbishIconActive : config.appearance.rubbishIcon;
        String text = closeHover ? config.appearance.closeTextActive : config.appearance.closeText;
        int color = closeHover ? config.colors.accentColor : config.colors.backgroundColor;
        paint.setColor(color);

        // With centre alignment, the text is centred half an icon width right of the middle.
        canvas.drawText(text, (getWidth() + size) >> 1, offset, paint);

        int width = (int) paint.measureText(text);
        int halfBallWidth = getWidth() / 2;
        // The icon is a square of side textSize. Its right edge sits at the middle minus half the
        // text width, leaving a gap of half the icon size before the text.
        int iconRight = halfBallWidth - width / 2;
        int iconLeft = iconRight - size;
        drawable.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        drawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // The width always fills the screen and the height is the button size, whatever size is
        // offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, mode), MeasureSpec.makeMeasureSpec(config.dimens.buttonSize, mode));
    }

    void updateHighlight(int viewX, int viewY) {
        // The incoming position is shifted by edgeOffset on both axes before testing.
        int realX = viewX + config.dimens.edgeOffset;
        int realY = viewY + config.dimens.edgeOffset;
        // Update indicator.
        boolean legalX = realX > (screenWidth - config.dimens.panelWidth) / 2
                && realX < (screenWidth + config.dimens.panelWidth) / 2;

        // Vertically, the band is the strip's own height, ending margin pixels above the screen
        // bottom, which matches where attachOrUpdate places it.
        boolean legalY = realY > (screenHeight - getHeight() - config.dimens.margin)
                && realY < screenHeight - config.dimens.margin;
        boolean highlight = legalX && legalY;
        // Redraws only when the state flips, not on every move.
        if (highlight != closeHover) {
            // Update if changes.
            closeHover = highlight;
            invalidate();
        }
    }

    /**
     * Remove it.
     */
    void remove() {
        if (attached) {
            // Cleared first, so a removal that throws still leaves the view treated as detached.
            attached = false;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void attachOrUpdate(boolean update) {
        // Calling show on an attached view does nothing; only screen-size changes reposition it.
        if (attached && !update) {
            // Already attached and no update requested.
            return;
        }

        layoutParams.x = 0;
        // Places the strip at the left edge, buttonSize plus margin above the bottom edge.
        layoutParams.y = screenHeight - config.dimens.buttonSize - config.dimens.margin;
        if (!attached) {
            attached = true;
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class Config {
        final Colors colors = new Colors();
        final Dimens dimens = new Dimens();
        final Appearance appearance = new Appearance();

        class Colors {
            int backgroundColor;
            int accentColor;
        }

        class Dimens {
            int buttonSize;
            int panelWidth;
            int textSize;
            int edgeOffset;
            int margin;
        }

        class Appearance {
            String closeText;
            String closeTextActive;
            Drawable rubbishIcon;
            Drawable rubbishIconActive;
        }
    }
}
