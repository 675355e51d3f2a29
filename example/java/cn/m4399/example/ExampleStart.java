/*
 * Drives the example game end to end under Robolectric. It starts a PlatformServer and an
 * AdUnionServer, points the SDK at them through system properties, and registers the game and a
 * splash position. It then builds GameActivity and presses its buttons, waiting on the activity's
 * log between steps. The finally block stops both servers and clears both properties whatever the
 * steps threw.
 */
package cn.m4399.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.server.AdUnionServer;

import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;

/**
 * The start entry: runs the example game under Robolectric against the stand-in platform, presses
 * its buttons and prints what the SDK answered. {@code mvn -B test -Dtest=ExampleStart}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start();
        // The address is set before the activity is built, so anything that reads the property
        // during onCreate already sees this server.
        System.setProperty("operate.server", server.url());
        InitEndpoints.addGame(server, GameActivity.GAME_KEY);
        AdUnionServer ads = new AdUnionServer();
        System.setProperty("adunion.server", ads.url());
        ads.app(GameActivity.AD_APP_ID, "cn.m4399.operate").channel("5", "example-pangle-app", "")
                .position(AdTypes.SPLASH, GameActivity.SPLASH_POSITION, "5", "example-slot", "", 0);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            await(game, "init finished");
            // Published only once init has finished, so the upgrade check pressed next runs
            // against it.
            InitEndpoints.publish(server, GameActivity.GAME_KEY, 2, "1.1", false);
            // No await follows, because this button's say runs synchronously inside the click.
            press(game, "Current user");
            press(game, "Check upgrade");
            await(game, "upgrade check");
            press(game, "Splash ad");
            await(game, "splash ad");
        } finally {
            server.stop();
            ads.stop();
            System.clearProperty("operate.server");
            System.clearProperty("adunion.server");
        }
    }

    /**
     * The content view's first child is the vertical LinearLayout that GameActivity builds. Every
     * button whose text matches is clicked, and a text that matches none clicks nothing without
     * any error.
     */
    private static void press(GameActivity game, String text) {
        ViewGroup root = (ViewGroup) game.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }

    private static void await(GameActivity game, String text) throws InterruptedException {
        // Runs at most 250 rounds of idling the main looper and sleeping 20 ms, about 5 seconds.
        // Idling lets main-thread posts from background work run. On timeout it returns without
        // failing, so a missing line shows only in the printed log.
        for (int i = 0; i < 250 && !game.log().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
