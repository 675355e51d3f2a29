package cn.m4399.operate.flavor.pad;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

/**
 * The build flavor's hooks: this flavor has nothing to set up and lets init go on at once.
 */
public class PadFlavor {
    public static void init(Activity activity) {
    }

    /**
     * Reports success at once, on the calling thread, so init goes on without waiting.
     */
    public static void apply(Activity activity, Callback<Void> callback) {
        callback.onResult(CallbackResult.SUCCESS);
    }
}
