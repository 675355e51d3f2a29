/*
 * Helpers shared by the user-center dialogs: dp-to-pixel conversion, a portrait check based on the
 * configured orientation, container setup that swallows clicks and offsets the dialog, and a close
 * broadcast whose action is built from the SDK package name. The offsets are worked out once, on
 * the first non-fullscreen setup with a live activity, and kept in static fields for every later
 * dialog. Senders and receivers reach each other only because sendCloseBroadcast and
 * createCloseFilter use the same action string.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkInfo;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ActivityHelper;

public class UserCenterDialogHelper {
    /**
     * The package name and suffix are joined with no separator, and both the sender and the filter
     * read this one field, so a change here affects both sides together.
     */
    private static final String closeAction = SdkInfo.getPackageInfo().packageName + "close.user.center.html.dialog";
    /**
     * Left offset used in landscape; it is computed in the same step as topPadding and cached for
     * the life of the process.
     */
    private static int sidePadding;
    private static int topPadding;

    public static int dpToPx(int dp) {
        // The int cast truncates: at density 1.5, 3dp gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResourceHelper.getResources().getDisplayMetrics());
    }

    public static boolean isPortrait() {
        int screenOrientation = OperateCenter.getInstance().getConfig().getOrientation();
        // Only these two constants count as portrait; reverse portrait, sensor and unspecified
        // orientations all take the landscape path.
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static void setupContainer(Activity activity, View dialog, boolean fullscreen) {
        CornerLinearLayout container = dialog.findViewById(ResourceHelper.id("m4399_ope_id_ll_container"));
        // Consume clicks so they do not fall through to the dialog behind the container.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        container.setClipDisabled(fullscreen);

        // Fullscreen dialogs and dead activities keep whatever padding the layout already has.
        if (fullscreen || !ActivityHelper.isAlive(activity)) {
            return;
        }

        boolean isPortrait = isPortrait();
        // Zero marks "not yet computed"; if a very short screen made height * 3 / 16 round to 0,
        // the values would be recomputed on every call.
        if (topPadding == 0) {
            // Init position.
            int screenWidth = ResourceHelper.getScreenWidth();
            int screenHeight = ResourceHelper.getScreenHeight();
            // Width and height come from the configured orientation, not from how the screen
            // reports itself. For example, a 1080x1920 screen in landscape gives width 1920 and
            // height 1080, so sidePadding = 840 and topPadding = 202 (202.5 truncated).
            int width = isPortrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
            int height = isPortrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
            sidePadding = width * 7 / 16;
            topPadding = height * 3 / 16;
        }

        // Portrait pushes the content down by topPadding and landscape pushes it right by
        // sidePadding; the right and bottom edges stay at 0.
        dialog.setPadding(isPortrait ? 0 : sidePadding, isPortrait ? topPadding : 0, 0, 0);
    }

    public static void sendCloseBroadcast(Activity activity) {
        // This is a plain implicit broadcast, so any receiver registered with createCloseFilter
        // gets it.
        Intent closeIntent = new Intent(closeAction);
        activity.sendBroadcast(closeIntent);
    }

    public static IntentFilter createCloseFilter() {
        IntentFilter noticeFilter = new IntentFilter();
        noticeFilter.addAction(closeAction);
        return noticeFilter;
    }

}
