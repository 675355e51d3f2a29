/*
 * create inflates the bubble layout and fills its aligned content from the bubble's HTML, sending
 * label clicks to labelClick. It returns a banner that is shown at once and dismissed after ten
 * seconds.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.m4399.operate.BubbleInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.BannerWindow;

/** Shows an anti-addiction bubble: a banner with the message (its labels clickable) and an action. */
class BubbleFactory {
    /**
     * Ten seconds of display before the banner is dismissed.
     */
    private static final long SHOW_MS = 10000L;

    static BannerWindow create(Activity activity, BubbleInfo bubble, Callback<String> labelClick) {
        View view = LayoutInflater.from(activity).inflate(ResourceHelper.layoutId("m4399_ope_aga_bubble"), null);
        AlignTextView content = view.findViewById(ResourceHelper.id("m4399_ope_id_atv_content"));
        // Uses the m4399_ope_color_333333 color, 2dp extra line spacing and 13sp text. Empty
        // content hides the text view.
        content.setContent(bubble.content, ResourceHelper.getColor("m4399_ope_color_333333"), 2, 13);
        content.setOnALabelClick(labelClick);
        // The positive action button shows only when the bubble's button has a non-empty action.
        view.findViewById(ResourceHelper.id("m4399_ope_id_banner_action_positive"))
                .setVisibility(TextUtils.isEmpty(bubble.button.action) ? View.GONE : View.VISIBLE);
        return BannerWindow.create()
                .setBannerView(view)
                .setWidth(activity.getResources().getDimensionPixelOffset(ResourceHelper.dimenId("m4399_ope_banner_width")))
                .show(false)
                .dismissDelayed(SHOW_MS);
    }
}
