package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts on the main thread, from a string resource id or a text.
 */
public class ToastHelper {

    public static void show(int resId) {
        show(ResourceHelper.getString(resId));
    }

    public static void show(String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posted to the main looper so any thread can call this; uses the application context.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Starts the activity; where nothing can handle the intent, tells the user instead.
     */
    public static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any launch failure, not only a missing handler, shows this message.
            show(ResourceHelper.stringId("m4399_ope_no_activity_found"));
        }
    }
}
