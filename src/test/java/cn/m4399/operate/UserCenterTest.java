/*
 * Drives the SDK's user-center features inside a game that already has a user in its session: the
 * floating logo window, the login greeting banner, the user-center web page and its script
 * bridges, the settings dialog with its sub-pages, the customer-service pages, and closing or
 * kick-out. Views are found by ResourceHelper ids in activities, dialogs or the shadow window
 * manager's view list. Pages opened as activities are taken from the next started intent or
 * openedPage, and dialogs from latestDialog. Many steps wait for a server reply, so the test idles
 * the main looper or awaits a condition before asserting.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UserCenterDialogHelper;
import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The game activity and its controller, the server, the player record and helpers such as
 * openedPage, latestDialog and await come from ExtensionTestBase.
 */
public class UserCenterTest extends ExtensionTestBase {

    /**
     * Floating windows such as the logo, the banners and the floating ball are added through the
     * window manager, so they are searched here rather than in any layout.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /**
     * Returns the first PopLogoView among those windows, or null once the logo window has been
     * removed.
     */
    private View logo() {
        for (View view : windows()) {
            if (view instanceof PopLogoView) {
                return view;
            }
        }
        return null;
    }

    /**
     * The page of an OperateActivity is the fragment in its m4399_fragment_container. The cast to
     * HtmlFragment lets tests read its title or check its class.
     */
    private static HtmlFragment page(Activity activity) {
        return (HtmlFragment) ((OperateActivity) activity).getSupportFragmentManager()
                .findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(ResourceHelper.id("m4399_native_webview"));
    }

    /**
     * Dialog pages use the same web view id as activity pages.
     */
    private static WebView web(Dialog dialog) {
        return dialog.findViewById(ResourceHelper.id("m4399_native_webview"));
    }

    /**
     * Opens the user center at PopLogoWindow.USER_CENTER_URL and returns the activity that the SDK
     * started for it.
     */
    private OperateActivity userCenter() {
        UserCenterFragment.show(game, PopLogoWindow.USER_CENTER_URL);
        return openedPage();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceHelper.id(id)).performClick();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceHelper.id(id))).getText().toString();
    }

    @Test
    public void logoShowsAfterLoginItsTapOpensTheUserCenterAndLogoutTakesItAway() {
        View logo = logo();
        assertEquals(View.VISIBLE, logo.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The tap opens the user center
        // and hides the logo while that page is in front.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        OperateActivity center = openedPage();
        assertTrue(page(center) instanceof UserCenterFragment);
        assertEquals(PopLogoWindow.USER_CENTER_URL, shadowOf(web(center)).getLastLoadedUrl());
        assertEquals(View.GONE, logo.getVisibility());
        // Destroying the page, then pausing and resuming the game, brings the logo back.
        page.pause().stop().destroy();
        gameController.pause().resume();
        assertEquals(View.VISIBLE, logo.getVisibility());

        UserInfo user = OperateSession.getInstance().getUser();
        OperateCenter.getInstance().logout();
        // Logout removes the logo window rather than hiding it.
        assertNull(logo());

        // Shown again for the next login; dropped on the close area at the bottom, it goes.
        OperateSession.getInstance().setUser(user);
        logo = logo();
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The logo is dragged to (135, 200), and the looper is idled after each move so posted
        // work runs. Only then is the floating ball checked for its highlight. Releasing there
        // removes the logo and starts no page.
        for (int i = 0; i < 2; i++) {
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 135, 200, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(windows().stream().anyMatch(v -> v instanceof FloatingBallView && ((FloatingBallView) v).isHighlighted()));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 135, 200, 0));
        assertNull(logo());
        assertNull(started());
    }

    @Test
    public void loginGreetingBannerShowsThenClosesByItselfAndTheNextBannerFollows() {
        // After 1.1 s of looper time the login greeting banner is among the windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(windows().toString(), windows().stream().anyMatch(v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("Welcome back, Nick player")));
        TextView next = new TextView(game);
        // With the greeting still up, show(false) only queues this view.
        BannerWindow banner = BannerWindow.create().setBannerView(next).show(false);
        assertFalse(windows().contains(next));
        // Six seconds later the greeting has closed by itself, and the queued banner is the only
        // TextView window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, windows().stream().filter(v -> v instanceof TextView).count());
        assertTrue(windows().contains(next));
        banner.dismiss();
        assertFalse(windows().contains(next));
    }

    @Test
    public void bridgeRefreshesTheRedDotAndUserAndSwitchesAccount() throws Exception {
        OperateActivity center = userCenter();
        WebView web = web(center);
        // Red dot: once the page has loaded, the profile is asked for and the unread messages shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, PopLogoWindow.USER_CENTER_URL);
        // The red-dot script depends on a server reply, so it is awaited rather than asserted at
        // once.
        await(() -> "javascript:window.msgRedDotVisible();".equals(shadowOf(web).getLastEvaluatedJavascript()));
        // User refresh: the session tells its observers of the user.
        OperateSession.getInstance().setUser(OperateSession.getInstance().getUser());
        // Setting the same user again is enough to notify observers, and the refresh script has
        // already been evaluated when setUser returns.
        assertEquals("javascript:window.userRefresh();", shadowOf(web).getLastEvaluatedJavascript());
        // Switch account: with no SIM for a one-key login, the web login page opens from the user center.
        js(web, "personalCenter", "switchAccount");
        // The login page is started asynchronously, so the test waits for it before taking the
        // intent.
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent login = shadowOf(center).getNextStartedActivity();
        // The intent names the page's fragment class in its AbsActivity.KEY_FRAGMENT extra.
        assertEquals("cn.m4399.operate.account.LoginWebFragment", login.getStringExtra("AbsActivity.KEY_FRAGMENT"));
    }

    @Test
    public void bridgeItemsOpenTheGameBoxOrTheSdksPages() throws Exception {
        installGameBox("7.0.0.0", GameBoxPagesTest.A + "FORUMS_DETAILS", GameBoxPagesTest.A + "ZONE_TOPIC", GameBoxPagesTest.ROUTER);
        OperateActivity center = userCenter();
        WebView web = web(center);
        js(web, "personalCenter", "itemClick", "{\"source\":\"circle\"}");
        // Each item click starts its activity before the bridge call returns, so the next started
        // intent is read at once.
        assertEquals(GameBoxPagesTest.A + "FORUMS_DETAILS", shadowOf(center).getNextStartedActivity().getAction());
        js(web, "personalCenter", "dynamicClick");
        assertEquals(GameBoxPagesTest.A + "ZONE_TOPIC", shadowOf(center).getNextStartedActivity().getAction());
        js(web, "personalCenter", "vipClick");
        assertEquals("box/vip", shadowOf(center).getNextStartedActivity().getStringExtra("routerUrl"));
        js(web, "personalCenter", "giftClick", "{\"action\":\"" + GameBoxPagesTest.ROUTER + "\"}");
        assertEquals(GameBoxPagesTest.ROUTER, shadowOf(center).getNextStartedActivity().getAction());
        js(web, "personalCenter", "circleItemClick", "{\"tid\":9}");
        Intent post = shadowOf(center).getNextStartedActivity();
        assertEquals(9, post.getIntExtra("intent.extra.gamehub.post.id", 0));
        // The page passes only tid 9, yet the intent also carries forum id 55.
        assertEquals(55, post.getIntExtra("intent.extra.gamehub.forums.id", 0));
        js(web, "personalCenter", "toolItemClick", "{\"id\":3,\"title\":\"Map\",\"url\":\"https://m.example/map\"}");
        assertEquals(3, shadowOf(center).getNextStartedActivity().getIntExtra("intent.extra.game.tool.id", 0));
        js(web, "personalCenter", "recommendItemClick", "{\"id\":8,\"name\":\"Other\",\"url\":\"https://m.example/g8\"}");
        assertEquals(8, shadowOf(center).getNextStartedActivity().getIntExtra("game_id", 0));

        // From here on the items open SDK dialogs instead of activities: coupons, an HTML page, or
        // the report dialog when isReportViolationType is true.
        js(web, "personalCenter", "itemClick", "{\"source\":\"coupon\"}");
        assertTrue(latestDialog() instanceof CouponListDialog);
        js(web, "personalCenter", "alHtmlClick", "{\"name\":\"Rules\",\"url\":\"https://m.example/rules\"}");
        assertTrue(latestDialog() instanceof UserCenterHtmlDialog);
        assertEquals("https://m.example/rules", shadowOf(web(latestDialog())).getLastLoadedUrl());
        js(web, "personalCenter", "alHtmlClick", "{\"name\":\"Report\",\"url\":\"https://m.example/r\",\"isReportViolationType\":true}");
        assertTrue(latestDialog() instanceof ReportViolationDialog);
        js(web, "personalCenter", "serviceClick");
        Intent service = shadowOf(center).getNextStartedActivity();
        assertEquals(CustomerServiceFragment.class.getName(), service.getStringExtra("AbsActivity.KEY_FRAGMENT"));
        js(web, "personalCenter", "backPressed");
        // backPressed from the page finishes the user-center activity.
        assertTrue(center.isFinishing());
    }

    @Test
    public void creatorItemComparesTheGameBoxVersionByItsNumbers() throws Exception {
        installGameBox("10.1.0.0", GameBoxPagesTest.ROUTER);
        OperateActivity center = userCenter();
        js(web(center), "personalCenter", "creatorCenterClick");
        assertEquals("creator/center", shadowOf(center).getNextStartedActivity().getStringExtra("routerUrl"));
    }

    @Test
    public void settingsRowsAreBoundFromTheServerAndOpenTheirPages() throws Exception {
        OperateActivity center = userCenter();
        js(web(center), "personalCenter", "personalSettingClick");
        // The settings dialog builds its rows after a server reply, so the id-card row is awaited.
        await(() -> latestDialog() != null && latestDialog().findViewById(ResourceHelper.id("m4399_ope_id_ll_id_card")) != null);
        Dialog settings = latestDialog();
        View idCard = settings.findViewById(ResourceHelper.id("m4399_ope_id_ll_id_card"));
        // The row prompts reflect the player's account: real name not verified, phone not bound.
        assertEquals("Real name", text(idCard, "m4399_ope_id_user_center_setting"));
        assertEquals("Not verified", text(idCard, "m4399_ope_id_user_setting_prompt"));
        assertEquals("Not bound", text(settings.findViewById(ResourceHelper.id("m4399_ope_id_ll_bind_phone")), "m4399_ope_id_user_setting_prompt"));
        // The version row formats OperateCenter.getVersion() into the m4399_ope_vip_info_version
        // string.
        assertEquals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_vip_info_version"), OperateCenter.getVersion()),
                text(settings.getWindow().getDecorView(), "m4399_ope_id_tv_version"));

        click(settings, "m4399_ope_id_ll_protocol");
        // The protocol row leads to a record with key "40" under app_states on the server. Once
        // that record arrives, the terms page is in the latest dialog.
        await(() -> server.records("app_states").containsKey("40"));
        assertEquals("https://m.sdkapi.example/openapiv2/terms.html", shadowOf(web(latestDialog())).getLastLoadedUrl());
        click(settings, "m4399_ope_id_ll_cancel_account");
        await(() -> web(latestDialog()) != null && "https://m.sdkapi.example/openapiv2/cancel.html".equals(shadowOf(web(latestDialog())).getLastLoadedUrl()));
        Dialog cancel = latestDialog();
        // The cancel page's getLoginType bridge returns the key_login_type preference.
        assertEquals(PrefsHelper.getString("key_login_type", "4399"), js(web(cancel), "AppBridge", "getLoginType"));
        // finish(false) closes only the cancel dialog and leaves settings open.
        js(web(cancel), "AppBridge", "finish", false);
        assertFalse(cancel.isShowing());
        assertTrue(settings.isShowing());

        click(settings, "m4399_ope_id_ll_bind_phone");
        await(() -> web(latestDialog()) != null && "https://m.sdkapi.example/openapiv2/bind-phone.html".equals(shadowOf(web(latestDialog())).getLastLoadedUrl()));
        Dialog bind = latestDialog();
        // The player's phone is changed before the bind callback, so the refresh that follows
        // reads the new masked number.
        player.put("phone", "138****0000");
        // onResult with 2 and the number closes the bind dialog, and the phone row then updates.
        js(web(bind), "bindPhoneCallback", "onResult", 2, "13800000000");
        assertFalse(bind.isShowing());
        await(() -> text(settings.findViewById(ResourceHelper.id("m4399_ope_id_ll_bind_phone")), "m4399_ope_id_user_setting_prompt").equals("138****0000"));

        // ID card: the page reports the card bound and closes; the account and the row are refreshed.
        click(settings, "m4399_ope_id_ll_id_card");
        // The ID-card page opens as an activity. Its intent is built into a controller so the page
        // can be run and then destroyed.
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        ActivityController<OperateActivity> idCardPage = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        assertTrue(page(idCardPage.get()) instanceof BindIdCardFragment);
        player.put("idcard", "Wang");
        // The bound message with ok "1" finishes the page. After the page is destroyed, the row is
        // awaited until it shows the new name.
        js(web(idCardPage.get()), "AppBridge", "send", "{\"name\":\"bound\",\"params\":{\"ok\":\"1\"}}");
        assertTrue(idCardPage.get().isFinishing());
        idCardPage.pause().stop().destroy();
        await(() -> text(idCard, "m4399_ope_id_user_setting_prompt").equals("Verified: Wang"));
        // The refresh keeps the same uid instead of logging in a different user.
        assertEquals(UID, OperateSession.getInstance().getUser().uid);
        // The game hears of no logout, and the refreshed user's login state is live.
        assertFalse(support.heard.toString(), support.heard.toString().contains("logout"));
        assertEquals(player.get("state"), OperateSession.getInstance().getUser().state);
        // Logged in as after a login: the game's account (its phone and ID-card state), the heartbeat.
        User account = OperateCenter.getInstance().getCurrentAccount();
        // The expected account string is the uid, the masked phone and ID-card state 1.
        // antiManager must also be running, as after a login.
        assertEquals(UID + " 138****0000 1", account.getUid() + " " + account.getPhone() + " " + account.getIdCardState());
        assertTrue(OperateSession.getInstance().antiManager().isRunning());
    }

    @Test
    public void changePasswordPageEndsInLeavingToTheGameWithLoginEnabled() throws Exception {
        js(web(userCenter()), "personalCenter", "personalSettingClick");
        await(() -> latestDialog() != null && latestDialog().findViewById(ResourceHelper.id("m4399_ope_id_ll_center_pwd")) != null);
        Dialog settings = latestDialog();
        click(settings, "m4399_ope_id_ll_center_pwd");
        // The change-password row loads a URL that ends in type=CHANGE_PASSWORD.
        await(() -> web(latestDialog()) != null && String.valueOf(shadowOf(web(latestDialog())).getLastLoadedUrl()).endsWith("type=CHANGE_PASSWORD"));
        WebView page = web(latestDialog());
        // Login is disabled first so the end of the flow can be seen to enable it again.
        OperateSession.getInstance().setLoginEnabled(false);
        // The finished success URL, the TimeoutCheck response containing result=success and a
        // "null" script result are fed in this order. After them the warning message dialog is
        // showing.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.example/pwd?result=success");
        js(page, "TimeoutCheck", "checkResponse", "<p>result=success</p>");
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(ResourceHelper.getString("m4399_ope_uc_change_pwd_warning_msg"), text(latestDialog().getWindow().getDecorView(), "m4399_id_tv_message"));
        // Confirming the warning closes settings and turns login back on.
        click(latestDialog(), "m4399_id_tv_positive");
        await(() -> !settings.isShowing());
        assertTrue(OperateSession.getInstance().isLoginEnabled());
    }

    @Test
    public void customerServicePagesFollowTheirConfigAndBridges() throws Exception {
        // The config title becomes the page title, and orientation "land" becomes a landscape
        // request.
        new HtmlFullScreenFragment54().openCustomerService(game, "https://m.example/kf",
                new JSONObject().put("title", "Service").put("navigation", 1).put("orientation", "land").put("alternate_link", ""));
        OperateActivity kf54 = openedPage();
        assertTrue(page(kf54) instanceof CustomerServiceFragment54);
        assertEquals("Service", page(kf54).getTitle());
        assertEquals("https://m.example/kf", shadowOf(web(kf54)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, kf54.getRequestedOrientation());
        js(web(kf54), "customerService", "browserByIntent", "m.example/x");
        assertEquals("http://m.example/x", shadowOf(kf54).getNextStartedActivity().getDataString());

        // A jump-to-server: link opens a CustomerServiceFragment page.
        JumpRouter.handleJump(game, null, "jump-to-server:https://m.example/help");
        OperateActivity help = openedPage();
        assertTrue(page(help) instanceof CustomerServiceFragment);
        js(web(help), "android", "startPage", "https://m.example/faq");
        // startPage starts its activity from posted work, so the looper is idled before the intent
        // is read. startFeedback takes longer and is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(HtmlFullScreenFragment.class.getName(), faq.getStringExtra("AbsActivity.KEY_FRAGMENT"));
        js(web(help), "android", "startFeedback");
        await(() -> shadowOf(help).peekNextStartedActivity() != null);
        assertEquals(cn.m4399.operate.extension.ics.FeedbackFragment.class.getName(),
                shadowOf(help).getNextStartedActivity().getStringExtra("AbsActivity.KEY_FRAGMENT"));
        js(web(help), "android", "makePhone", "10086");
        shadowOf(Looper.getMainLooper()).idle();
        // makePhone starts an intent whose data is a tel: URI with the given number.
        assertEquals("tel:10086", shadowOf(help).getNextStartedActivity().getDataString());
        js(web(help), "android", "backToGame");
        shadowOf(Looper.getMainLooper()).idle();
        // backToGame finishes the help page after the looper runs.
        assertTrue(help.isFinishing());
    }

    @Test
    public void closeBroadcastAndKickOutCloseTheUserCenterScreensAndDialogs() throws Exception {
        OperateActivity center = userCenter();
        UserCenterHtmlDialog dialog = new UserCenterHtmlDialog(game, "Rules", "https://m.example/rules");
        dialog.show();
        // One close broadcast dismisses the open dialog and finishes the user-center activity.
        UserCenterDialogHelper.sendCloseBroadcast(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(center.isFinishing());

        // The settings' logout button closes every user-center window and lets login start again.
        center = userCenter();
        js(web(center), "personalCenter", "personalSettingClick");
        await(() -> latestDialog() != null && latestDialog().findViewById(ResourceHelper.id("m4399_ope_id_btn_logout_account")) != null);
        Dialog settings = latestDialog();
        click(settings, "m4399_ope_id_btn_logout_account");
        // Logout asks for confirmation. After the positive button, settings closes, the page
        // finishes and login is enabled.
        click(latestDialog(), "m4399_id_tv_positive");
        await(() -> !settings.isShowing() && page.get().isFinishing());
        assertTrue(OperateSession.getInstance().isLoginEnabled());

        center = userCenter();
        // kickOut finishes the page, shows the toast text the page sent and, unlike the logout
        // button, leaves login disabled.
        js(web(center), "accountAction", "kickOut", "{\"toast\":\"Signed in elsewhere\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.isFinishing());
        assertEquals("Signed in elsewhere", ShadowToast.getTextOfLatestToast());
        assertFalse(OperateSession.getInstance().isLoginEnabled());
    }
}
