/*
 * setContent styles the view, parses the HTML and swaps every URLSpan for a ClickableSpan. Each of
 * these passes its link's href to the label-click callback instead of opening it.
 * LinkMovementMethod is what lets those spans respond to taps.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

/**
 * Justified HTML text whose links (a labels) report their href to the label-click callback
 * instead of opening it.
 */
public class AlignTextView extends TextView {
    /**
     * Read at click time, so it may be set before or after setContent.
     */
    private Callback<String> labelClick;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows html in color, sizeSp and lineSpacingDp extra line spacing; empty html hides the view.
     */
    public void setContent(String html, int color, float lineSpacingDp, int sizeSp) {
        // Empty or null html hides the view and leaves its old text in place.
        if (TextUtils.isEmpty(html)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Converts the dp value to pixels and leaves the multiplier at 1. For example, 2dp on a
        // 3x-density screen adds 6px between lines.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacingDp,
                getResources().getDisplayMetrics()), 1f);
        // Justification exists only from API 26; older versions keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        // The parsed text is copied into a SpannableStringBuilder so its spans can be removed and
        // added.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // Start and end are read before the span is removed, because a removed span has no
            // position. The new span covers the same range.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelClick != null) {
                        // Reports the href as a success with an empty message, so a link to
                        // page.html delivers "page.html".
                        labelClick.onResult(new CallbackResult<>(CallbackResult.CODE_OK, true, "", link.getURL()));
                    }
                }
            }, start, end, 0);
        }
        setText(text);
        // Without this movement method the clickable spans would not get taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(Callback<String> callback) {
        labelClick = callback;
    }
}
