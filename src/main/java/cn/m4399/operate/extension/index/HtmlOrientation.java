/*
 * Opens an HTML page in portrait or landscape. When the requested orientation matches the game it
 * shows a full-screen dialog; otherwise it starts this fragment inside OperateActivity, which
 * forces the orientation in init and restores the game orientation in onDestroy. The choice is
 * passed to the new fragment through a static flag set before show.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlFragment;

public class HtmlOrientation extends HtmlFullScreenFragment {
    /**
     * Written by the static open methods and read by init of the next instance, so each open must
     * set it before show.
     */
    private static boolean landscape;

    public static void openFromText(Activity ctx, CharSequence title, String url, String orientKey) {
        // Example: with orientKey "dir", url "x?a=1&dir=landscape" gives landscape true and url
        // "x?a=1". The marker is matched only when it is preceded by '&'.
        landscape = url.contains(landscapeParam(orientKey));
        url = url.replace(landscapeParam(orientKey), "");
        show(ctx, title == null ? null : title.toString(), url);
    }

    private static String landscapeParam(String key) {
        return "&" + key + "=landscape";
    }

    @Override
    protected void init() {
        super.init();

        if (landscape) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        // Reset orientation to follow game.
        int gameOrientation = OperateCenter.getInstance().getConfig().getOrientation();
        // Runs before super.onDestroy so the activity is back in the game's orientation as the
        // page closes.
        setOrientation(gameOrientation);

        super.onDestroy();
    }

    public static void openWithOrientation(Activity ctx, String title, String url, String orientation) {
        // The user’s orientation preference.
        if ("follow_game".equals(orientation)) {
            boolean portrait = OperateCenter.getInstance().getConfig().isPortrait();
            landscape = !portrait;
        } else {
            landscape = "horizontal".equals(orientation);
        }

        show(ctx, title, url);
    }

    private static void show(Activity activity, String title, String url) {
        boolean gamePortrait = OperateCenter.getInstance().getConfig().isPortrait();

        // The user’s orientation preference should consistent with the game’s
        // when using a full-screen dialog.
        if (gamePortrait && !landscape || !gamePortrait && landscape) {
            new HtmlFullScreenDialog(activity, url, new AbsDialog.Options().title(title)).show();
        } else {
            HtmlFragment.builder().fragment(HtmlOrientation.class)
                    .url(url)
                    .title(title)
                    .start(activity, OperateActivity.class);
        }
    }
}
