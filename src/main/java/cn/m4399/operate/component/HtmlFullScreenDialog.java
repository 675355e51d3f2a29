/*
 * A full-screen web dialog. Before HtmlDialog receives the caller's options, the constructor sets
 * a full-screen theme, the html fragment layout, match-parent width and cancelable on them.
 * onInitViews then immerses the dialog window.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.DeviceHelper;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

public class HtmlFullScreenDialog extends HtmlDialog {

    public HtmlFullScreenDialog(
            Activity activity, String url, AbsDialog.Options builder) {
        super(
                activity,
                url,
                0,
                builder.theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                        .layout(ResourceHelper.layoutId("m4399_ope_support_fragment_html"))
                        .width(ViewGroup.LayoutParams.MATCH_PARENT)
                        .cancelable(true));
        setOwnerActivity(activity);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // This runs after the base views are initialised, so immersive mode applies to the
        // finished dialog window.
        DeviceHelper.immerseDialog(this);
    }
}
