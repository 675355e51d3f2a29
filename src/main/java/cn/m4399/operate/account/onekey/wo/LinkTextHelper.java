/*
 * Turns a sentence into spannable text in which chosen substrings become clickable links. Each
 * LinkSpec's text is located in the sentence and covered by a ClickableSpan that forwards taps to
 * its listener and draws in the TextView's theme colour without underline. setLinkText installs
 * the result together with LinkMovementMethod so the spans receive touches.
 */
package cn.m4399.operate.account.onekey.wo;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ThemeUtils;

/** Help to build linked text views */
class LinkTextHelper {
    /**
     * Also consulted at draw time for the theme colour of every link span.
     */
    private final TextView textView;

    LinkTextHelper(TextView view) {
        this.textView = view;
    }

    /**
     * Set clickable links for the text view
     *
     * @param text text to show.
     * @param spec links info beyond the text
     */
    void setLinkText(String text, LinkSpec... spec) {
        textView.setText(buildSpannable(text, spec));
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the coloured flash on the tapped link.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Create a link spec
     *
     * @param text link text which will be displayed.
     * @param listener OnClickListener for the link.
     * @return a LinkSpec.
     */
    static LinkSpec createLink(String text, View.OnClickListener listener) {
        return new LinkSpec(text, listener);
    }

    private SpannableStringBuilder buildSpannable(String text, LinkSpec... spec) {
        SpannableStringBuilder ssb;
        try {
            ssb = new SpannableStringBuilder(text);
            for (LinkSpec youXiLink : spec) {
                // indexOf finds only the first occurrence. If the link text is absent, it returns
                // -1, setSpan throws, and the catch falls back to plain text, dropping every link
                // including ones already applied.
                int startIndex = text.indexOf(youXiLink.text);
                ssb.setSpan(
                        createClickSpan(youXiLink.listener),
                        startIndex,
                        startIndex + youXiLink.text.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback keeps the text readable with no links when any span cannot be placed.
            ssb = new SpannableStringBuilder(text);
        }
        return ssb;
    }

    private ClickableSpan createClickSpan(final View.OnClickListener listener) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The tapped TextView is passed through to the caller's listener.
                listener.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // The colour is resolved on each draw from the hosting TextView, so it follows
                // that view's theme.
                ds.setColor(ThemeUtils.getThemeColor(textView));
            }
        };
    }

    static class LinkSpec {
        String text;
        View.OnClickListener listener;

        LinkSpec(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
