/*
 * Builds its UI in code: a column of buttons, a log TextView and a FrameLayout for ads. It then
 * configures and initializes OperateCenter in onCreate. Each button makes one SDK call whose
 * callback goes through say, which prints the line and appends it to the shared log that the
 * screen shows and log() returns. The ad union is separate: it is initialized only when "Splash
 * ad" is pressed, and a splash loads into the container only after that init succeeds.
 */
package cn.m4399.example;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatix.adunion.ads.splash.SplashLoader;
import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.core.config.AdUnionSdk;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.User;

/**
 * The host's part: a game's Activity that configures the operate SDK, starts it and offers the
 * calls a game makes on its buttons. Every answer of the SDK is written to the screen and to the
 * standard output.
 */
public class GameActivity extends Activity {
    /**
     * The test registers the game under this same key, and AD_APP_ID and SPLASH_POSITION must
     * match what it registers with the ad server.
     */
    public static final String GAME_KEY = "example-game";
    public static final String AD_APP_ID = "example-ad-app";
    public static final String SPLASH_POSITION = "example-splash";
    /**
     * Collects every line said since creation and is never trimmed, so a text the test awaits
     * stays found once it appears.
     */
    private final StringBuilder log = new StringBuilder();
    private TextView logView;
    /**
     * Set by the upgrade check's callback; it is null until a check finishes, and null again when
     * a check finishes without info.
     */
    UpgradeInfo upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button labels double as the keys ExampleStart's press matches on, so renaming one
        // here breaks the test.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "Login", () -> center().login(this, (isLogin, code, user) -> say("login: " + isLogin + " " + code + " " + user)));
        addButton(root, "Switch account", () -> center().switchAccount(this, (isLogin, code, user) -> say("switch: " + isLogin + " " + code + " " + user)));
        addButton(root, "Logout", () -> center().logout());
        addButton(root, "Recharge 6", () -> center().recharge(this, 6, "order-mark", "60 gems",
                (success, code, message) -> say("recharge: " + success + " " + code + " " + message)));
        addButton(root, "Check upgrade", () -> center().doCheck(this, new UpgradeProgress<UpgradeInfo>() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinished(int code, String message, UpgradeInfo info) {
                // Kept even when null, so a failed check clears the previous result.
                upgrade = info;
                // With no info the message explains the code; otherwise the line shows whether an
                // update exists and its version name.
                say("upgrade check: " + code + " " + (info == null ? message : "update " + info.hasUpdate() + " " + info.getVersionName()));
            }
        }));
        // Reads login state directly, with no callback, so the line is logged before the click
        // returns.
        addButton(root, "Current user", () -> say("login " + center().isLogin() + ", user " + center().getCurrentAccount()));
        addButton(root, "Splash ad", this::showSplash);
        logView = new TextView(this);
        root.addView(logView);
        FrameLayout adContainer = new FrameLayout(this);
        // The container takes the framework id android.R.id.custom so showSplash can find it again
        // with findViewById; no other view here uses that id.
        adContainer.setId(android.R.id.custom);
        root.addView(adContainer);
        setContentView(root);

        // Uses the same GAME_KEY the test registers, with debug logging on, portrait orientation
        // and excess support off; setConfig runs before init.
        center().setConfig(new OperateConfig.Builder(this)
                .setGameKey(GAME_KEY)
                .setDebugEnabled(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setSupportExcess(false)
                .build());
        say("SDK " + OperateCenter.getVersion());
        // This listener outlives onCreate: its logout and switch callbacks can fire on later
        // account changes too.
        center().init(this, new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                say("init finished: login " + isLogin + ", " + user);
            }

            @Override
            public void onUserAccountLogout(boolean isSwitchedAccount) {
                say("logged out, switched " + isSwitchedAccount);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isSwitchedAccount, User user) {
                say("account switched: " + isSwitchedAccount + ", " + user);
            }
        });
    }

    /** The ad union: the game hands it its context, starts it, then loads a splash ad into a container. */
    private void showSplash() {
        // Hands over the application context, which outlives this Activity.
        SdkContext.setContext(getApplicationContext());
        // Init runs again on every press, and each success loads a fresh splash into the same
        // container.
        AdUnionSdk.init(AD_APP_ID, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                say("ad union init succeeded");
                // The position is looked up only inside onSucceed, after the ad union has started.
                new SplashLoader(AdUnionSdk.getPositionMeta(AdTypes.SPLASH, SPLASH_POSITION))
                        .load(GameActivity.this, (FrameLayout) findViewById(android.R.id.custom), new OnAuSplashAdListener() {
                            @Override
                            public void onSplashExposure() {
                                say("splash ad shown");
                            }

                            @Override
                            public void onSplashDismissed() {
                                say("splash ad dismissed");
                            }

                            @Override
                            public void onSplashLoadFailed(String message) {
                                say("splash ad failed: " + message);
                            }

                            @Override
                            public void onSplashClicked() {
                                say("splash ad clicked");
                            }
                        });
            }

            @Override
            public void onFailed(String message) {
                say("ad union init failed: " + message);
            }
        });
    }

    /**
     * Fetches the singleton on every call, so the buttons, setConfig and init all act on one
     * OperateCenter.
     */
    private static OperateCenter center() {
        return OperateCenter.getInstance();
    }

    private void addButton(LinearLayout root, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        // The click listener runs the action on the thread that dispatches the click.
        button.setOnClickListener(v -> action.run());
        root.addView(button);
    }

    /**
     * The null check covers a say that runs before onCreate has made the view; afterwards each
     * line redraws the whole log.
     */
    void say(String line) {
        System.out.println("[game] " + line);
        log.append(line).append('\n');
        if (logView != null) {
            logView.setText(log);
        }
    }

    /**
     * The test polls this text with contains, so it sees every line said so far.
     */
    public String log() {
        return log.toString();
    }
}
