/*
 * launch opens the identity-information page as a full-screen HTML page inside OperateActivity.
 */
package cn.m4399.operate.anti;

import android.app.Activity;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;

/** Opens the page where the player completes their identity information. */
class InfoPageLauncher {
    private static final String INFO_URL = "https://m.sdk-api.example/openapiv2/anti-info.html";

    static void launch(Activity activity) {
        // Uses the base full-screen HTML fragment class directly, with navigation set to 1.
        HtmlFullScreenFragment54.builder().fragment(HtmlFullScreenFragment.class)
                .setNavigation(1)
                .url(INFO_URL)
                .start(activity, OperateActivity.class);
    }
}
