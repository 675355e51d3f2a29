/*
 * Tests how game box entries in OperateCenter and JumpRouter links choose their target. With the
 * game box installed they start its activities, carrying the action, a routerUrl and ids drawn
 * from the config set up in ExtensionTestBase. Without it they fall back to an HTML page in
 * OperateActivity or to a dialog prompting a download. Further cases drive the coupon list and
 * report dialogs through their JavaScript bridges, and also cover the quit prompt and
 * OperateAction links. Pages are inspected through the fragment in the container and the URL last
 * loaded into the native web view.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.support.app.HtmlFragment;

public class GameBoxPagesTest extends ExtensionTestBase {
    /**
     * Router action of the game box; the gift, comment area, tool, gift link and coupon routes use
     * it and pick the screen with a routerUrl extra.
     */
    static final String ROUTER = "com.m4399.gamecenter.action.ROUTER";
    static final String A = "com.m4399.gamecenter.action.";

    /**
     * The fragment in the SDK activity's container, cast to HtmlFragment because every page these
     * tests open is one.
     */
    private static HtmlFragment page(OperateActivity activity) {
        return (HtmlFragment) activity.getSupportFragmentManager().findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    private static String loaded(OperateActivity activity) {
        return shadowOf((WebView) activity.findViewById(ResourceHelper.id("m4399_native_webview"))).getLastLoadedUrl();
    }

    /**
     * Text of the message view in the latest dialog, used to read the download prompt.
     */
    private static String message() {
        return ((TextView) latestDialog().findViewById(ResourceHelper.id("m4399_id_tv_message"))).getText().toString();
    }

    @Test
    public void pagesOpenInTheInstalledGameBoxWithTheirExtras() {
        // Installs every action these entries use, plus the deep link scheme and the launcher
        // entry.
        installGameBox("7.0.0.0", A + "GAME_DETAILS", A + "ZONE_TOPIC", A + "FORUMS_DETAILS", ROUTER, "m4399", Intent.ACTION_MAIN);
        OperateCenter center = OperateCenter.getInstance();
        int gameId = OperateSession.getInstance().getConfig().gameInfo.gameId;
        center.showGameDetail(game);
        Intent i = started();
        assertEquals(A + "GAME_DETAILS", i.getAction());
        // The detail page takes game_id as a string, while the forum page below takes it as an
        // int.
        assertEquals(String.valueOf(gameId), i.getStringExtra("game_id"));
        center.showGameForum(game);
        i = started();
        assertEquals(A + "ZONE_TOPIC", i.getAction());
        assertEquals(gameId, i.getIntExtra("game_id", 0));
        // The 2 passed here comes back as the current-tab extra, next to the circle and forum ids
        // from game_info and the player's uid.
        center.showGameForumDetail(game, 2);
        i = started();
        assertEquals(A + "FORUMS_DETAILS", i.getAction());
        assertEquals(55, i.getIntExtra("circle_id", 0));
        assertEquals(66, i.getIntExtra("forums_id", 0));
        assertEquals(UID, i.getStringExtra("uid"));
        assertEquals(2, i.getIntExtra("com.m4399.gamecenter.tab.current.item", -1));
        center.showGift(game);
        i = started();
        // The gift entry goes through the router, with "gamedetail/activity" and tab 4.
        assertEquals("gamedetail/activity", i.getStringExtra("routerUrl"));
        assertEquals(4, i.getIntExtra("com.m4399.gamecenter.tab.current.item", -1));
        center.showGameCommentArea(game);
        i = started();
        assertEquals("gamehub/post_publish", i.getStringExtra("routerUrl"));
        // The comment area goes through the router and carries circle id 55 as the game hub id.
        assertEquals(55, i.getIntExtra("intent.extra.gamehub.id", 0));
        center.showActivityDetail(game, 12, "https://m.example/act/12.html");
        assertEquals("m4399://activityDetail?id=12&url=https%3A%2F%2Fm.example%2Fact%2F12.html", started().getDataString());
        center.startGameBox(game);
        // With a launcher entry installed, startGameBox starts the package itself.
        assertEquals(BOX, started().getPackage());
    }

    @Test
    public void showChoosesTheGameBoxThenTheHtmlPageThenThePrompt() {
        // The tool link carries the tool id and title as query parameters of its URL; they are
        // removed from the page address ("...tool.html?a=1") and used as the id 7 and the title
        // "Tips".
        String tool = "jump-to-game-box-tool:https://m.example/tool.html?a=1&game-box-tool-id=7&game-box-tool-title=Tips";
        // Not installed, with a page: the page, in the orientation the link asks for.
        JumpRouter.handleJump(game, null, tool);
        OperateActivity activity = openedPage();
        assertTrue(page(activity) instanceof HtmlOrientation);
        assertEquals("https://m.example/tool.html?a=1", loaded(activity));
        assertEquals("Tips", page(activity).getTitle());
        // Not installed, no page: the prompt to download the game box, naming the game.
        OperateCenter.getInstance().showGift(game);
        // With no game box and no fallback page, showGift starts nothing and shows the download
        // prompt instead.
        assertNull(started());
        // The prompt names the game inside 《》 as "Game " followed by the key.
        assertTrue(message(), message().contains("《Game " + GAME_KEY + "》"));
        // No route at all (no launch intent): the same prompt.
        OperateCenter.getInstance().startGameBox(game);
        assertEquals(ResourceHelper.getString("m4399_ope_game_box_empty_description"), message());
        // Installed: the game box's tool page.
        installGameBox("7.0.0.0", ROUTER);
        // The same tool link now goes to the game box's "game/tool/webview" route instead of the
        // HTML page.
        JumpRouter.handleJump(game, null, tool);
        Intent i = started();
        assertEquals("game/tool/webview", i.getStringExtra("routerUrl"));
        assertEquals(7, i.getIntExtra("intent.extra.game.tool.id", 0));
        assertEquals("Tips", i.getStringExtra("intent.extra.webview.title"));
        assertEquals("https://m.example/tool.html?a=1", i.getStringExtra("intent.extra.webview.url"));
    }

    @Test
    public void thePromptsOkDownloadsTheGameBox() throws Exception {
        OperateCenter.getInstance().startGameBox(game);
        Dialog prompt = latestDialog();
        // Pressing the prompt's positive button starts downloading the configured game_box_url,
        // sends the game key as a query parameter and closes the prompt.
        prompt.findViewById(ResourceHelper.id("m4399_id_tv_positive")).performClick();
        await(() -> ApkDownloader.statusOf(OperateSession.getInstance().getConfig().loginOrientation.gameBoxUrl, BOX).code() == 8);
        assertEquals(GAME_KEY, server.last("/openapiv2/sdk-apk.html").param("game_key"));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void couponListShowsTheConfiguredPageAndACouponClickRunsItsAction() throws Exception {
        installGameBox("7.0.0.0", ROUTER);
        // With the game box installed, the coupon list dialog loads the configured list_url.
        OperateCenter.getInstance().showCoupon(game);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof CouponListDialog && dialog.isShowing());
        WebView web = dialog.findViewById(ResourceHelper.id("m4399_native_webview"));
        assertEquals("https://m.sdkapi.example/coupons.html", shadowOf(web).getLastLoadedUrl());
        // A coupon click from the page, with the game box installed, opens the "coupon/center"
        // route carrying the coupon's id.
        js(web, "nativeCoupons", "generalCouponClick", "{\"coupon_id\":\"c9\",\"url\":\"https://m.example/c9\"}");
        Intent i = started();
        assertEquals("coupon/center", i.getStringExtra("routerUrl"));
        assertEquals("c9", i.getStringExtra("coupon_id"));
    }

    @Test
    public void reportViolationOpensTheComplaintPageWithTheGamesInformation() throws Exception {
        Map<String, String> information = new HashMap<>();
        information.put("role", "hero");
        OperateCenter.getInstance().reportViolation(game, information);
        // The report dialog appears asynchronously, so the test waits for it before reading the
        // web view.
        await(() -> latestDialog() instanceof ReportViolationDialog);
        Dialog dialog = latestDialog();
        WebView web = dialog.findViewById(ResourceHelper.id("m4399_native_webview"));
        // The complaint page URL is built from the server base, the player's uid and the SDK
        // version.
        assertEquals("https://m.sdkapi.example/openapiv2/complaint.html?uid=" + UID + "&sdk_version=" + OperateCenter.getVersion(),
                shadowOf(web).getLastLoadedUrl());
        assertEquals("Report", ((TextView) dialog.findViewById(ResourceHelper.id("m4399_nav_title"))).getText().toString());
        // arg returns JSON that merges the information map passed by the game with the game key
        // and the player's login state.
        JSONObject arg = new JSONObject((String) js(web, "reportViolationNatives", "arg"));
        assertEquals("hero", arg.getString("role"));
        assertEquals(GAME_KEY, arg.getString("game_key"));
        assertEquals("state-1", arg.getString("state"));
        // The page's success callback closes the dialog.
        js(web, "CommitComplaintsSuccess", "onCommitSuccess");
        await(() -> !dialog.isShowing());
    }

    @Test
    public void quitAsksThePlayerAndRecordsWhoLeft() {
        final Boolean[] quit = new Boolean[1];
        OperateCenter.getInstance().shouldQuitGame(game, q -> quit[0] = q);
        // Declining reports false and records nothing in the m4399_anti_exit preferences.
        latestDialog().findViewById(ResourceHelper.id("m4399_id_tv_negative")).performClick();
        assertEquals(false, quit[0]);
        assertNull(game.getSharedPreferences("m4399_anti_exit", 0).getString("account", null));
        OperateCenter.getInstance().shouldQuitGame(game, q -> quit[0] = q);
        // Confirming reports true and stores the player's account name "player" under "account".
        latestDialog().findViewById(ResourceHelper.id("m4399_id_tv_positive")).performClick();
        assertEquals(true, quit[0]);
        assertEquals("player", game.getSharedPreferences("m4399_anti_exit", 0).getString("account", null));
    }

    @Test
    public void actionsAreJumpRouterLinksWithThePacketAsParameters() throws Exception {
        final int[] code = {-1};
        // support answers through its callback, not on return: 0 for a link the router recognises
        // and 1 for an unknown one, so each answer is awaited.
        OperateAction.support("jump-to-feedback", (c, m) -> code[0] = c);
        await(() -> code[0] == 0);
        OperateAction.support("open-the-doors", (c, m) -> code[0] = c);
        await(() -> code[0] == 1);
        // perform returns the same codes; an unknown link starts nothing.
        assertEquals(1, OperateAction.perform("open-the-doors"));
        assertNull(started());
        // The extras of the packet intent act as link parameters: "title" becomes the customer
        // service page's title.
        assertEquals(0, OperateAction.perform("jump-to-server:https://m.example/kf.html?x=1", new Intent().putExtra("title", "Help")));
        OperateActivity activity = openedPage();
        assertTrue(page(activity) instanceof CustomerServiceFragment);
        assertEquals("Help", page(activity).getTitle());
        assertEquals("https://m.example/kf.html?x=1", loaded(activity));
    }

    @Test
    public void linksRouteByTheirPrefix() throws Exception {
        // A copy: link puts the text after the prefix on the clipboard.
        JumpRouter.handleJump(game, null, "copy:CODE-1");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JumpRouter.handleJump(game, null, "jump-to-54-server:https://m.example/kf54.html");
        assertTrue(page(openedPage()) instanceof CustomerServiceFragment54);
        // A plain URL may end in "&android-custom-title=…"; that suffix is cut off the loaded
        // address and becomes the title of the full-screen page.
        JumpRouter.handleJump(game, null, "https://m.example/news.html&android-custom-title=News");
        OperateActivity activity = openedPage();
        assertTrue(page(activity) instanceof HtmlFullScreenFragment);
        assertEquals("News", page(activity).getTitle());
        assertEquals("https://m.example/news.html", loaded(activity));
        JumpRouter.handleJump(game, null, "jump-to-feedback");
        // The feedback page opens asynchronously, so the test waits until an intent has been
        // started before checking the complaintAdd address.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        activity = openedPage();
        assertEquals("Feedback", page(activity).getTitle());
        assertTrue(loaded(activity).startsWith("https://m.sdkapi.example/openapiv2/complaintAdd.html?uid=" + UID + "&sdk_version="));

        // No launcher entry is installed here; every link below uses either an action or the
        // router.
        installGameBox("7.0.0.0", A + "ZONE_TOPIC", A + "FORUMS_DETAILS", ROUTER, "m4399");
        JumpRouter.handleJump(game, null, "jump-to-circle");
        assertEquals(A + "FORUMS_DETAILS", started().getAction());
        JumpRouter.handleJump(game, null, "jump-to-dynamic");
        assertEquals(A + "ZONE_TOPIC", started().getAction());
        JumpRouter.handleJump(game, null, "jump-to-strategy");
        // Strategy and website open the game box on tabs 1 and 0.
        assertEquals(1, started().getIntExtra("com.m4399.gamecenter.tab.current.item", -1));
        JumpRouter.handleJump(game, null, "jump-to-website");
        assertEquals(0, started().getIntExtra("com.m4399.gamecenter.tab.current.item", -1));
        JumpRouter.handleJump(game, null, "jump-to-gift");
        assertEquals(ROUTER, started().getAction());
        JumpRouter.handleJump(game, null, "jump-to-post-detail:321");
        Intent i = started();
        assertEquals(321, i.getIntExtra("intent.extra.gamehub.post.id", 0));
        // The post id comes from the link, and the forum id 77 from the game_box forum_id config.
        assertEquals(77, i.getIntExtra("intent.extra.gamehub.forums.id", 0));
        JumpRouter.handleJump(game, null, "jump-to-post-coupon:c5");
        assertEquals("c5", started().getStringExtra("coupon_id"));
        JumpRouter.handleJump(game, null, "jump-to-game-box-activies:https://m.example/act/12.html");
        // Id 12 is taken from the activity page's URL.
        assertTrue(started().getDataString().startsWith("m4399://activityDetail?id=12&"));
    }

    @Test
    public void authLinkOpensTheIdCardPageWithTheWholeAddress() throws Exception {
        // The orientation and title parameters are removed from the address: the title becomes
        // "real" and the rest, including from=real, is loaded.
        JumpRouter.handleJump(game, null, "jump-to-auth-H5:https://m.example/real/name.html?from=real"
                + "&bindIdCardFragmentOrientation=portrait&jump-to-auth-H5-title=real");
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        OperateActivity activity = openedPage();
        assertTrue(page(activity) instanceof BindIdCardFragment);
        assertEquals("real", page(activity).getTitle());
        assertEquals("https://m.example/real/name.html?from=real", loaded(activity));
        // The SDK activity stays open after showing the ID card page.
        assertFalse(activity.isFinishing());
    }
}
