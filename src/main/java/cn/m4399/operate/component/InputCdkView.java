/*
 * A text field for entering an activation key that can offer a paste tip above itself. A long
 * press reads the first clipboard item. When CdKeyActivator accepts it as a key, PasteTipPopup
 * adds a small view straight to the WindowManager, centred above the field. Tapping the tip writes
 * the key into the field and moves the cursor to its end. A touch outside the tip's rectangle, or
 * detaching the field, removes the tip. While the tip is shown, a global layout listener
 * recomputes its position and updates the window layout.
 */
package cn.m4399.operate.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.CdKeyActivator;
import cn.m4399.operate.ResourceHelper;

public class InputCdkView extends EditText {

    private final PasteTipPopup pasteTip;

    public InputCdkView(Context context) {
        this(context, null);
    }

    public InputCdkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pasteTip = new PasteTipPopup(context, this);
    }

    /**
     * Returns the text of the first clip item. It returns null when there is no clipboard service,
     * no clip, no items, or the item holds no text.
     */
    private String getClipboardText() {
        ClipboardManager clipboard =
                (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            ClipData clip = clipboard.getPrimaryClip();
            if (null != clip && clip.getItemCount() > 0) {
                CharSequence clipText = clip.getItemAt(0).getText();
                if (null != clipText) {
                    return clipText.toString();
                }
            }
        }

        return null;
    }

    public boolean pasteFromClipboard() {
        String text = getClipboardText();
        // The clipboard result, which may be null, goes to isValidCdKey. The tip is shown only
        // when that check passes, and the return value reports whether it was.
        if (CdKeyActivator.isValidCdKey(text)) {
            pasteTip.showWithText(text);
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the tip window before the field leaves its window, so the popup is not left on
        // screen after the field is gone.
        pasteTip.dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performLongClick() {
        // Always reports the long press as handled and never calls the default long-click
        // handling, whether or not a tip was shown.
        pasteFromClipboard();
        return true;
    }

    /**
     * Owns one tip view and its window layout params. The showing flag tracks whether the view is
     * added, and dismiss and updateLayout do nothing while it is false.
     */
    private static class PasteTipPopup {

        private final Context context;
        private final EditText editText;
        private final View tipView;
        private final WindowManager.LayoutParams layoutParams;
        /**
         * The key last set by setTipText. A tap on the tip writes it into the field.
         */
        private String text = "";
        /**
         * The tip's rectangle in screen coordinates, used both to place the window and to test
         * whether a touch falls outside.
         */
        private Rect anchorRect = new Rect();
        private boolean showing = false;

        public PasteTipPopup(Context context, EditText editText) {
            this.context = context;
            this.editText = editText;
            tipView =
                    View.inflate(
                            context,
                            ResourceHelper.layoutId(
                                    "m4399_ea_activation_view_paste_cdk_tool_tip"),
                            null);
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.format = PixelFormat.TRANSLUCENT;
            this.layoutParams.gravity = Gravity.START | Gravity.TOP;
            // FLAG_WATCH_OUTSIDE_TOUCH lets the tip window be told about touches outside itself,
            // which the touch listener uses to dismiss it.
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

            tipView.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Uses raw screen coordinates because anchorRect is in screen
                            // coordinates. Returning false leaves the event to the click listener,
                            // so a tap inside still pastes.
                            boolean inside =
                                    anchorRect.contains(
                                            Math.round(event.getRawX()),
                                            Math.round(event.getRawY()));
                            if (!inside) {
                                dismiss();
                            }
                            return false;
                        }
                    });
            tipView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PasteTipPopup.this.editText.setText(text);
                            PasteTipPopup.this.editText.setSelection(text.length());

                            dismiss();
                        }
                    });
        }

        private void setTipText(final String text) {
            this.text = text;
            ((TextView) tipView.findViewById(ResourceHelper.id("m4399_ea_id_paste_cdk_text")))
                    .setText(
                            context.getString(
                                            ResourceHelper.stringId(
                                                    "m4399_ea_activation_paste_cdk"))
                                    + text);
        }

        private void calculateRect() {
            // The tip is measured with no size limits to get its natural size before it is placed.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tipView.measure(spec, spec);

            int width = tipView.getMeasuredWidth();
            int height = tipView.getMeasuredHeight();

            // on the center top location of the anchor
            int[] xy = new int[2];
            editText.getLocationOnScreen(xy);
            // For example, a field at screen x 100 that is 400 wide, with a tip 200 by 60, gives x
            // = 100 + (400 - 200) / 2 = 200. With the field at y 500, the tip spans y 440 to 500,
            // right above the field.
            int x = xy[0] + (editText.getWidth() - width) / 2;
            int y = xy[1] - height;
            anchorRect = new Rect(x, y, x + width, y + height);
        }

        private void applyLayoutParams() {
            this.layoutParams.width = anchorRect.width();
            this.layoutParams.height = anchorRect.height();
            this.layoutParams.x = anchorRect.left;
            this.layoutParams.y = anchorRect.top;
        }

        /**
         * Errors from removing the view are swallowed. The showing flag is reset either way, so
         * the next show starts from a clean state.
         */
        private void dismiss() {
            if (showing) {
                try {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .removeView(tipView);
                    // removeOnGlobalLayoutListener exists only from API 16, so on older systems
                    // the listener is not removed here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tipView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                } catch (Exception ignored) {
                }
                showing = false;
            }
        }

        /**
         * The rectangle must be computed and copied into the params before the view is added,
         * because addView takes the params as they are at that moment.
         */
        private void addToWindow() {
            calculateRect();
            applyLayoutParams();

            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .addView(tipView, layoutParams);
                tipView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } catch (Exception ignored) {
            }
            showing = true;
        }

        private void updateLayout() {
            if (showing) {
                calculateRect();
                applyLayoutParams();
                try {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .updateViewLayout(tipView, layoutParams);
                } catch (Exception ignored) {
                }
            }
        }

        public void showWithText(final String text) {
            // Removes any tip already shown before adding the new one, so only one tip window
            // exists at a time.
            dismiss();
            setTipText(text);
            addToWindow();
        }

        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on layout passes of the tip's view tree and moves the tip back
                        // above the field with fresh measurements.
                        updateLayout();
                    }
                };
    }
}
