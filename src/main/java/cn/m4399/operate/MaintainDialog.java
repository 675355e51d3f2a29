package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The platform's maintenance notice: its title and page. Init goes on when it is dismissed, which
 * the player can do only when the notice is cancelable.
 */
class MaintainDialog extends Dialog {
    private final String url;
    private final String title;

    MaintainDialog(Activity activity, String url, String title, boolean cancelable) {
        super(activity);
        this.url = url;
        this.title = title;
        setCancelable(cancelable);
        // Touches outside never close the notice, even when it is cancelable; only back can.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        root.addView(titleView);
        WebView page = new WebView(getContext());
        // The page is 300 dp tall, converted to pixels for this display.
        root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.dpToPx(300)));
        setContentView(root);
        page.loadUrl(url);
    }
}
