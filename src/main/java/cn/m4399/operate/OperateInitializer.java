/*
 * Drives SDK start-up as a chain of asynchronous steps. init guards against re-entry, and doInit
 * sets up the app context, debug mode and native library, then loads the remote config. On success
 * the flow passes through an optional quick upgrade check, an optional maintenance dialog and the
 * pad flavor step, and ends with the exclusive and user-info checks in checkAccountSession. The
 * static sState moves from idle to initializing in init and to initialized only in
 * notifyInitFinished, which reports the outcome to the global init listener at most once.
 * UpgradeCheckCallback and UpgradeDismissListener re-enter the chain through showUpgradeDialog.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.m4399.operate.account.LoginIntercept;
import cn.m4399.operate.flavor.pad.PadFlavor;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.upgrade.UpgradeManager;

public class OperateInitializer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int HIDDEN_API_LEVEL = 27;

    static {
        // Runs once when the class loads, so a basic context exists before init; doInit later
        // calls setup again with the full builder.
        AppContext.setup(OperateSession.SDK_NAME, "release");
    }

    /**
     * Shared by all callers; only init and notifyInitFinished change it, and nothing in this class
     * resets it to idle, so a start that ended in failure also makes later init calls return
     * early.
     */
    protected static int sState = STATE_IDLE;

    static void showUpgradeDialog(Activity activity, ConfigModel conf) {
        ConfigModel.MaintainConfig ctrl = conf.maintain;
        // The maintenance dialog appears only when both enabled and state are true, and dismissing
        // it continues to the main page; otherwise the flow goes straight there.
        if (ctrl.enabled && ctrl.state) {
            MaintainDialog dialog = new MaintainDialog(activity, ctrl.url, ctrl.title, ctrl.cancelable);
            dialog.setOnDismissListener(dlg -> launchMainPage(activity));
            dialog.show();
        } else {
            launchMainPage(activity);
        }
    }

    private static void checkUpgrade(final Activity activity, ConfigModel conf) {
        // With upgrades enabled the flow continues inside UpgradeCheckCallback instead of here.
        if (conf.update.enabled) {
            UpgradeManager.checkQuick(new UpgradeCheckCallback(activity, conf));
        } else {
            showUpgradeDialog(activity, conf);
        }
    }

    private static void launchMainPage(final Activity activity) {
        PadFlavor.apply(activity, new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                // The flavor result is not inspected, so these steps run whatever it reports; the
                // init outcome itself comes later from checkAccountSession.
                checkAccountSession(activity);
                OperateSession session = OperateSession.getInstance();
                new AppHeartbeat().start();
                new LaunchReporter().report(activity);
                // 重置充值单据
                if (session.getConfig().pay.enabled) {
                    RechargeManager.getInstance().resetSession();
                }
            }
        });
    }

    public static void notifyInitFinished(boolean success, User user) {
        // The first call wins: once initialized, later success or failure reports are dropped and
        // the listener is not called again.
        if (isInitialized()) {
            return;
        }
        sState = STATE_INITIALIZED;
        OperateCenter.getInstance().getOnInitGlobalListener().onInitFinished(success, user);
    }

    public static boolean isInitialized() {
        return sState == STATE_INITIALIZED;
    }

    private static void doInit(final Activity activity, OperateConfig configure) {
        final OperateSession session = OperateSession.getInstance();

        AppContext.setup(new AppContext.Builder(activity.getApplicationContext())
                .gameKey(configure.getGameKey())
                .sdkName(OperateSession.SDK_NAME)
                .title(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_init_prompt_sdk_name")))
                .version(OperateSession.getSdkVersion())
                .environment("release")
                .module("operate")
                .tag(getEnvironmentTag(activity))
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .enterAnim(ResourceHelper.animId("m4399_ope_support_slide_in_right"))
                .exitAnim(ResourceHelper.animId("m4399_ope_support_slide_out_left"))
                .popEnter(ResourceHelper.animId("m4399_ope_support_slide_in_left"))
                .popExit(ResourceHelper.animId("m4399_ope_support_slide_out_right"))
                .animStyle(ResourceHelper.styleId("m4399.Anim.Slide"))
                .notchCompat(configure.compatNotch())
                .statusBar(true));

        // debug if need
        new DebugInitializer().init(activity, configure.isDebugEnabled());

        // Disable hidden api warning
        disableHiddenApiWarning();

        // 未成功加载原生库的情况，不进行初始化
        if (!loadNativeLib()) {
            // Without the native library the config is never loaded, and init ends as failed with
            // an empty User.
            notifyInitFinished(false, new User());
            return;
        }

        // Config loading is asynchronous; doInit returns while sState is still initializing.
        session.loadConfig(activity, new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                // On config failure the user sees a toast, the listener receives failure and the
                // session's init error is reported.
                if (!result.isSuccess()) {
                    ToastHelper.show(ResourceHelper.stringId("m4399_ope_init_config_error"));
                    notifyInitFinished(false, new User());
                    AppVersionUtil.reportError(session.getInitError());
                    return;
                }
                checkUpgrade(activity, OperateSession.getInstance().getConfig());
            }
        });
    }

    public static void init(Activity activity, OperateConfig configure) {
        // Calls that arrive while a start is running, or after it has finished, are logged and
        // ignored.
        if (sState == STATE_INITIALIZING) {
            Logger.debugObject(OperateSession.SDK_NAME + " is initializing, refuse this time!!!");
            return;
        }
        if (sState == STATE_INITIALIZED) {
            Logger.debugObject(OperateSession.SDK_NAME + " had initialized successfully already!!!");
            return;
        }
        // Set before doInit so that a repeated call during the asynchronous steps is refused.
        sState = STATE_INITIALIZING;
        doInit(activity, configure);
    }

    private static String getEnvironmentTag(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default 0 keeps the base tag; each of the values 1 to 4 appends one environment
        // suffix (3, for example, appends " Environment:fcm_test"), and any other value adds none.
        int environment = pref.getInt("server_environment_key", 0);
        String tag = "4399android 4399OperateSDK";
        if (environment == 1) {
            tag += " Environment:Test";
        } else if (environment == 2) {
            tag += " Environment:Lct";
        }
        // This if chain is separate from the one above, but each value matches only one branch, so
        // at most one suffix is added.
        if (environment == 3) {
            tag += " Environment:fcm_test";
        } else if (environment == 4) {
            tag += " Environment:fcm_beiyong";
        }
        return tag;
    }

    private static void disableHiddenApiWarning() {
        // API level 27 and below skip this entirely.
        if (SystemInfo.apiLevel <= HIDDEN_API_LEVEL) {
            return;
        }
        try {
            Class packageParserPackageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = packageParserPackageClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            // The current ActivityThread instance is fetched reflectively and its
            // mHiddenApiWarningShown flag is set to true, as if the warning had already been
            // shown; any reflection failure is swallowed so init carries on.
            Class vmRuntimeClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = vmRuntimeClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object vmRuntime = currentActivityThreadMethod.invoke(null);
            Field field = vmRuntimeClass.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            field.setBoolean(vmRuntime, true);
        } catch (Throwable ignored) {
        }
    }

    private static boolean loadNativeLib() {
        // A library that is missing or fails to link (UnsatisfiedLinkError) fails the init.
        try {
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void checkAccountSession(final Activity activity) {
        final OperateSession session = OperateSession.getInstance();
        // The exclusive-check result is ignored; user info is always loaded once that check calls
        // back.
        ExclusiveManager.getInstance().checkExclusive(activity, new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                session.loadUserInfo(activity, new Callback<UserInfo>() {
                    @Override
                    public void onResult(CallbackResult<UserInfo> result) {
                        // The logged-out case reports a failure with an empty User; a saved login,
                        // logged in again, reports its user.
                        if (!result.data().isValid()) {
                            notifyInitFinished(false, new User());
                            LoginIntercept.showPopupIfEnabled(activity);
                        } else {
                            notifyInitFinished(true, result.data().toUser());
                        }
                    }
                });
            }
        });
    }
}
