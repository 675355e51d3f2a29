/*
 * Holds the settings the operate center is initialized with, built through the nested Builder. The
 * Builder starts from fixed defaults, keeps the application context, and accepts orientation
 * values only from four landscape and portrait constants. build copies every builder field into a
 * new config. Apart from supportExcess, which is package-visible and not final so
 * OperateCenter.setSupportExcess can still change it, the fields cannot change after construction.
 * Getters translate some values, such as the login orientation fallback and the numeric pop logo
 * style.
 */
package cn.m4399.operate;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

import android.content.Context;

/**
 * 运营中心的配置参数。
 * <p>
 * 对于竖屏项目：
 * <p>
 * 只竖屏： setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
 * <p>
 * 竖屏旋转： setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
 * <p>
 * 对于横屏项目：
 * <p>
 * 只横屏： setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
 * <p>
 * 横屏旋转： setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
 */
public class OperateConfig {
    private final boolean debugEnabled;
    private final boolean compatNotch;
    private final int orientation;
    /**
     * -1 means no separate login orientation was chosen; the constructor overwrites this
     * initializer with the builder's value, which also defaults to -1.
     */
    private int loginOrientation = -1;
    /**
     * Not final and package-private, unlike the other settings, so it can be changed after build.
     */
    boolean supportExcess;

    /**
     * Always an application context, since the Builder takes it from ctx.getApplicationContext().
     */
    private final Context appContext;
    private final String gameKey;
    private final PopLogoStyle popLogoStyle;
    private final PopWinPosition popWinPosition;
    private final boolean smEnable;

    public OperateConfig(Builder builder) {
        appContext = builder.context;
        debugEnabled = builder.debugEnabled;
        orientation = builder.orientation;
        loginOrientation = builder.loginOrientation;
        supportExcess = builder.supportExcess;
        gameKey = builder.gameKey;
        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;
        smEnable = builder.smEnable;
        compatNotch = builder.compatNotch;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getLoginOrientation() {
        // Falls back to the game orientation when no login orientation was set; for example, with
        // orientation LANDSCAPE and loginOrientation -1 this returns LANDSCAPE.
        return loginOrientation == -1 ? orientation : loginOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * pop logo 类型
     */
    public static enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    public int getPopLogoStyle() {
        // Maps the enum to 0 to 3 in declaration order, ONE giving 0 and FOUR giving 3; switching
        // on an enum needs popLogoStyle to be non-null.
        switch (popLogoStyle) {
            case POPLOGOSTYLE_TWO:
                return 1;
            case POPLOGOSTYLE_THREE:
                return 2;
            case POPLOGOSTYLE_FOUR:
                return 3;
            case POPLOGOSTYLE_ONE:
            default:
                return 0;
        }
    }

    /**
     * pop win 位置
     */
    public static enum PopWinPosition {
        POS_LEFT,
        POS_BOTTOM,
        POS_RIGHT,
        POS_TOP
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    /**
     * 构造器。
     */
    public static class Builder {
        /**
         * These fields are package-visible so the OperateConfig constructor can read them
         * directly.
         */
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;
        String gameKey;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;
        boolean smEnable;
        /**
         * Stays -1 unless setLoginOrientation receives one of the four accepted constants.
         */
        int loginOrientation = -1;
        boolean compatNotch;

        Context context;

        public Builder(Context ctx) {
            // Defaults are applied before the context is taken; gameKey and compatNotch are not
            // reset here and keep their field defaults, null and false.
            resetDefaults();
            // getApplicationContext is called on ctx, so a null ctx throws NullPointerException.
            context = ctx.getApplicationContext();
        }

        private void resetDefaults() {
            debugEnabled = false;
            orientation = SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            popWinPosition = PopWinPosition.POS_LEFT;
            smEnable = true;
        }

        /**
         * Each call creates a new OperateConfig from the builder's current values, so one builder
         * can produce several configs.
         */
        public OperateConfig build() {
            return new OperateConfig(this);
        }

        /**
         * 兼容到刘海屏
         *
         * @param enabled 是否需要兼容
         */
        public Builder compatNotch(boolean enabled) {
            compatNotch = enabled;
            return this;
        }

        /**
         * @param enable 开启调试模式
         */
        public Builder setDebugEnabled(boolean enable) {
            debugEnabled = enable;
            return this;
        }

        /**
         * @param gamekey 游戏 key
         */
        public Builder setGameKey(String gamekey) {
            this.gameKey = gamekey;
            return this;
        }

        /**
         * @param orientation 登录界面的横竖屏设置，使用该参数后，界面的横竖屏将不再根据上述游戏方向参数进行设置；
         *                    登录界面可根据实际需求进行设置 <br/>
         *                    <p>
         *                    0{@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
         *                    1{@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}
         */
        public Builder setLoginOrientation(int orientation) {
            // An unaccepted value is ignored without error, and the previous login orientation, -1
            // by default, is kept.
            if (isValidOrientation(orientation)) {
                this.loginOrientation = orientation;
            }
            return this;
        }

        /**
         * @param orientation 游戏横竖屏设置：
         *                    <p>
         *                    0{@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
         *                    1{@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}
         */
        public Builder setOrientation(int orientation) {
            // An unaccepted value is ignored, and the landscape default or the last accepted value
            // stays.
            if (isValidOrientation(orientation)) {
                this.orientation = orientation;
            }
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            this.popWinPosition = popWinPosition;
            return this;
        }

        /**
         * 设置 SM 开关
         *
         * @param enable 开关
         */
        public Builder setSMEnable(boolean enable) {
            smEnable = enable;
            return this;
        }

        /**
         * @param support
         *            支持超额付款
         */
        public Builder setSupportExcess(boolean support) {
            supportExcess = support;
            return this;
        }

        /**
         * Accepts only LANDSCAPE, PORTRAIT, SENSOR_LANDSCAPE and SENSOR_PORTRAIT; any other value,
         * such as unspecified or a reverse orientation, returns false.
         */
        private boolean isValidOrientation(int orientation) {
            return orientation == SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == SCREEN_ORIENTATION_PORTRAIT
                    || orientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
    }

    /**
     * 是否开启调试模式
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isPortrait() {
        // Only the game orientation counts, so a portrait login orientation does not make this
        // true.
        return orientation == SCREEN_ORIENTATION_PORTRAIT
                || orientation == SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public boolean getSMEnable() {
        return this.smEnable;
    }

    /**
     * 是否支持充值超过游戏所需金币
     */
    public boolean isSupportExcess() {
        return supportExcess;
    }

    @Override
    public String toString() {
        // Lists only some settings; the login orientation, SM switch, notch flag and context are
        // left out.
        return "OperateCenterConfig [mDebugEnabled="
                + debugEnabled
                + ", mOrientation="
                + orientation
                + ", mSupportExcess="
                + supportExcess
                + ", mGameKey="
                + gameKey
                + ", mPopLogoStyle="
                + popLogoStyle
                + ", mPopWinPosition="
                + popWinPosition
                + "]";
    }
}
