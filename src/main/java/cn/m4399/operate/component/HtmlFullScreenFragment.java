/*
 * A base web fragment that immerses the activity once its view is created, and hides the system
 * bars again on each visibility change, as long as isFullScreen returns true. Subclasses override
 * isFullScreen to turn both off. They can also call makeTranslucent, which uses reflection on
 * hidden Activity methods to convert the activity window to translucent on Android 8.0 only.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.DeviceHelper;
import cn.m4399.operate.support.app.HtmlFragment;

import java.lang.reflect.Method;

/**
 * 一个全屏的 Html Fragment, 控制了沉浸式状态栏<br>
 * 子类只要关注需要的功能就可以了<br>
 */
public class HtmlFullScreenFragment extends HtmlFragment {

    /** 仅在 Android 8.0 上通过反射将 activity 转为半透明 */
    protected void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            // The window and decor view backgrounds are cleared first, so that after the
            // conversion the content beneath the activity shows through.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);
            // The activity's current ActivityOptions are read through reflection and passed back
            // to convertToTranslucent, with a null listener.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class[] actClasses = Activity.class.getDeclaredClasses();
            Class<?> transparentConversionListenerClass = null;
            // Scans the nested classes of Activity by simple name to find the listener type needed
            // for the method lookup. If several names match, the last one found wins.
            for (Class cls : actClasses) {
                if (cls.getSimpleName().contains("TranslucentConversionListener")) {
                    transparentConversionListenerClass = cls;
                }
            }
            Method convertToTranslucent =
                    Activity.class.getDeclaredMethod(
                            "convertToTranslucent",
                            transparentConversionListenerClass,
                            ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visible) {
        super.onSystemUiVisibilityChange(visible);

        if (isFullScreen()) {
            DeviceHelper.hideSystemBars(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 沉浸式
        if (isFullScreen()) {
            DeviceHelper.immerse(getActivity());
        }
    }

    protected boolean isFullScreen() {
        return true;
    }
}
