package cn.m4399.operate;

import android.view.View;

/** Look of the one-key login screen, and the host's own clickable views on it. */
public class LoginViewConfig {
    private ViewClickSpec[] clickSpecs;

    /**
     * The array is kept, not copied; null or empty means the host adds no views.
     */
    public LoginViewConfig setClickSpecs(ViewClickSpec... specs) {
        this.clickSpecs = specs;
        return this;
    }

    public ViewClickSpec[] getClickSpecs() {
        return clickSpecs;
    }

    /** The screen stays open after a failure when the host offers other ways to log in. */
    public boolean isOtherWayNeeded() {
        return clickSpecs != null && clickSpecs.length > 0;
    }

    public int getLayoutId() {
        return ResourceHelper.layoutId("m4399_ope_onekey_login_activity");
    }

    /**
     * 0 means no logo resource.
     */
    public int getLogoResId() {
        return 0;
    }

    /**
     * The screen slides in from the right on start and slides out to the right on finish.
     */
    public int getStartEnterAnim() {
        return ResourceHelper.animId("m4399_ope_support_slide_in_right");
    }

    public int getStartExitAnim() {
        return ResourceHelper.animId("m4399_ope_support_slide_out_left");
    }

    public int getFinishEnterAnim() {
        return ResourceHelper.animId("m4399_ope_support_slide_in_left");
    }

    public int getFinishExitAnim() {
        return ResourceHelper.animId("m4399_ope_support_slide_out_right");
    }

    public static class ViewClickSpec {
        public int id;
        public View.OnClickListener listener;

        public ViewClickSpec(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
