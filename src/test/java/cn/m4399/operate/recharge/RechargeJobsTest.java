/*
 * Runs recharges the way a game makes them, through OperateCenter.recharge or SingleGame.recharge,
 * the cashier activity and the listener, against a PlatformServer started for each test. setUp
 * repeats what init does: load the game config, log the saved user in again, reset the recharge
 * session. openCashier turns the intent the game started into a real RechargeActivity, and
 * payOnPage drives the pay page's HtmlDialog and its status redirect. Each listener call is kept
 * as "ok code message", so a test compares the whole list and proves how many calls came. Server
 * answers arrive on other threads while the UI runs on Robolectric's paused main looper, so await
 * and pollSeconds alternate real sleeps with looper idles.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.m4399.operate.ConfigModel;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.recharge.help.HelpFragment;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.server.AccountEndpoints;
import cn.m4399.operate.server.InitEndpoints;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.server.RechargeEndpoints;
import cn.m4399.operate.support.app.HtmlDialog;

/** Recharges as a game makes them, against the stand-in billing: each ends with one callback. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    private PlatformServer server;
    private Activity game;
    /**
     * Kept so the WeChat test can pause and resume the cashier, as when the user comes back from
     * another app.
     */
    private ActivityController<RechargeActivity> cashierController;
    /**
     * Filled by the listener below; asserts compare its toString, so an extra or missing callback
     * fails them.
     */
    private final List<String> results = new ArrayList<>();
    private final OperateCenter.OnRechargeFinishedListener listener = (ok, code, msg) -> results.add(ok + " " + code + " " + msg);

    /**
     * Waits at most 300 rounds of idle plus 20 ms sleep, about six seconds. The final idle and
     * assert make a timed-out wait fail here instead of in a later step.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Lets the pollers' requests answer, a second of their clock at a time. */
    static void pollSeconds(int seconds) throws InterruptedException {
        // Each 150 ms real sleep lets the last request's reply arrive before the looper clock
        // moves one second, so pollSeconds(4) gives four poll ticks, each with its answer.
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Resolves a string resource by name, as the SDK does.
     */
    private static String text(String name) {
        return ResourceHelper.getString(ResourceHelper.stringId(name));
    }

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // The SDK reads its server address from this property; tearDown clears it.
        System.setProperty("operate.server", server.url());
        InitEndpoints.addGame(server, "game1");
        // The state must match the saved login dispatched below, or the re-login would not give a
        // valid user.
        AccountEndpoints.addUser(server, "1001", "alice", "pw").put("state", "st1001");
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(game).setGameKey("game1").build());
        // What init does: the game's config, the saved login again, a fresh recharge session.
        final OperateSession session = OperateSession.getInstance();
        // Clearing the user makes the await below wait for this test's login, not a user left over
        // from an earlier test.
        session.setUser(null);
        final boolean[] loaded = new boolean[1];
        session.loadConfig(game, r -> loaded[0] = r.isSuccess());
        await(() -> loaded[0]);
        UserInfo saved = new UserInfo();
        saved.uid = "1001";
        saved.state = "st1001";
        // Dispatching the saved uid and state as TYPE_1 logs in again, as init does; the callback
        // is ignored and the wait is on the session instead.
        AccountHelper.dispatch(game, saved, AccountHelper.TYPE_1, r -> { });
        await(() -> session.getUser().isValid());
        // Drops the order and coupon state an earlier test left in the RechargeManager singleton.
        RechargeManager.getInstance().resetSession();
    }

    @After
    public void tearDown() {
        // Ends any open order and removes the delivery listener, because both live in singletons
        // shared with the next test.
        RechargeManager.getInstance().cancelPendingRecharge();
        SingleGame.setDeliveringGoodsListener(null);
        // The login's greeting banner closes, so no banner is left showing for the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.clearProperty("operate.server");
        server.stop();
    }

    private FragmentActivity openCashier() throws InterruptedException {
        // Robolectric records started activities without launching them, so the game's intent is
        // replayed into a RechargeActivity built here.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        cashierController = Robolectric.buildActivity(RechargeActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        FragmentActivity cashier = cashierController.get();
        // The cashier fills its fragment container asynchronously, after its first server answers.
        await(() -> page(cashier) != null);
        return cashier;
    }

    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ResourceHelper.id("m4399_fragment_container"));
    }

    /** Pays on the pay page (or not), which then reaches its status address: the dialog's interceptor takes it. */
    private void payOnPage(FragmentActivity cashier, boolean paid) throws InterruptedException {
        // Submit opens the pay page in an HtmlDialog, and the order's pid is known from then on.
        cashier.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof HtmlDialog);
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.id("m4399_native_webview"));
        String pid = RechargeManager.getInstance().getCurrentOrder().getPid();
        if (paid) {
            // Marking the order paid on the server before the redirect decides what the status
            // polling finds.
            RechargeEndpoints.pay(server, pid);
        }
        // The dialog's WebViewClient must claim the status address (ac=display with this pid) and
        // return true, which hands control to the SDK's status page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/pay/back?ac=display&porder=" + pid));
    }

    @Test
    public void paidOrderEndsWithSuccessOnce() throws Exception {
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        payOnPage(cashier, true);
        await(() -> page(cashier) instanceof PayStatusFragment);
        // Leaving the status page is what delivers the callback: exactly one success with code 0.
        cashier.onBackPressed();
        assertEquals("[true 0 " + text("m4399_pay_status_success_details") + "]", results.toString());
    }

    @Test
    public void successPageOffersACouponThatCanBeReceived() throws Exception {
        Map<String, String> offer = new HashMap<>();
        offer.put("id", "gift1");
        offer.put("type", "1");
        offer.put("headline", "A coupon for you");
        offer.put("condition", "orders of 30");
        // The offer is keyed by uid, so only user 1001 sees it on the success page.
        server.records("coupon_offers").put("1001", offer);
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        payOnPage(cashier, true);
        await(() -> cashier.findViewById(ResourceHelper.id("m4399_pay_coupon_receive_tv")) != null);
        assertEquals("A coupon for you", ((TextView) cashier.findViewById(ResourceHelper.id("m4399_ope_id_tv_tip"))).getText().toString());
        // The condition text is formatted into the SDK's template string.
        assertEquals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_message_pay_success_condition"), "orders of 30"),
                ((TextView) cashier.findViewById(ResourceHelper.id("m4399_ope_id_tv_condition"))).getText().toString());
        TextView receive = cashier.findViewById(ResourceHelper.id("m4399_pay_coupon_receive_tv"));
        receive.performClick();
        await(() -> "received".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gift1", server.last("/openapiv2/pay-couponReceive.html").param("id"));
        // After the server accepts it, the receive button is disabled so the same coupon is not
        // received twice.
        assertTrue(!receive.isEnabled());
    }

    @Test
    public void successPageShowsTheVipNoticeAtTheLabelsCycle() throws Exception {
        // Earlier tests' cashiers are garbage: a schedule waits only while its page is still referenced.
        System.gc();
        // the cycle's items may be spaced after their commas
        server.records("labels").put("sdk_pay_vip_notice", new HashMap<>(Collections.singletonMap("cycle", "1, 60")));
        Map<String, String> notice = new HashMap<>();
        notice.put("title", "VIP 2 now");
        notice.put("content", "one\ntwo");
        notice.put("button", "Get");
        server.records("vip_notices").put("1001", notice);
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        payOnPage(cashier, true);
        await(() -> page(cashier) instanceof PayStatusFragment);
        // Two polled seconds let the label's schedule run before the notice dialog is awaited.
        pollSeconds(2);
        await(() -> ShadowDialog.getLatestDialog().findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_dialog_title")) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("VIP 2 now", ((TextView) dialog.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_dialog_title"))).getText().toString());
        // The two lines of the notice content become two rows in the upgrade list.
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(ResourceHelper.id("m4399_ope_vip_upgrade_ll"))).getChildCount());
        dialog.findViewById(ResourceHelper.id("m4399_ope_id_btn_coupon_get")).performClick();
        // Get both closes the dialog and marks the notice read on the server.
        await(() -> !dialog.isShowing() && server.last("/openapiv2/boxVip-read.html") != null);
    }

    @Test
    public void unpaidOrderEndsProcessingAfterPolling() throws Exception {
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        payOnPage(cashier, false);
        // The server never marks this order paid; four polled seconds let the polling give up and
        // show the processing page.
        pollSeconds(4);
        await(() -> page(cashier) instanceof PayStatusFragment);
        assertEquals(text("m4399_pay_status_processing_subject"),
                ((TextView) cashier.findViewById(ResourceHelper.id("m4399_pay_status_subject"))).getText().toString());
        // Pay help: the channels and the hotline, dialled as configured.
        TextView hotline = cashier.findViewById(ResourceHelper.id("m4399_pay_status_tool_hotline"));
        assertEquals("4000000000, then 1", hotline.getText().toString());
        cashier.findViewById(ResourceHelper.id("m4399_pay_status_tool_help")).performClick();
        await(() -> page(cashier) instanceof HelpFragment);
        assertEquals(2, ((ListView) cashier.findViewById(ResourceHelper.id("m4399_pay_help_channel_list"))).getAdapter().getCount());
        cashier.findViewById(ResourceHelper.id("m4399_pay_help_tel")).performClick();
        Intent dial = shadowOf(cashier).getNextStartedActivity();
        // A comma in a tel URI is a dialling pause, so the hotline's follow-up digit is dialled
        // after it.
        assertEquals("tel:4000000000,1", dial.getDataString());
        // Back from help returns to the status page, and back again leaves it with success true
        // but code 2 and the processing text.
        pollSeconds(3);
        cashier.onBackPressed();
        await(() -> page(cashier) instanceof PayStatusFragment);
        cashier.onBackPressed();
        assertEquals("[true 2 " + text("m4399_pay_status_processing_details") + "]", results.toString());
    }

    @Test
    public void cancelledAndRepeatedCallsAnswerTheirCodes() throws Exception {
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        // A recharge call while a cashier is open is refused at once with code 5; the open order
        // then ends as cancelled with code 1, so the refusal comes first in the list.
        OperateCenter.getInstance().recharge(game, 6, "m2", "gem", listener);
        cashier.findViewById(ResourceHelper.id("m4399_nav_return")).performClick();
        assertEquals("[false 5 " + text("m4399_pay_error_repeat_call") + ", false 1 "
                + text("m4399_pay_status_cancelled_details") + "]", results.toString());
    }

    /**
     * Clears earlier results and returns only the first callback of this call.
     */
    private String rechargeFails(Activity activity, int money, String mark, String commodity) throws InterruptedException {
        results.clear();
        OperateCenter.getInstance().recharge(activity, money, mark, commodity, listener);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void invalidRechargesAnswerTheirCodes() throws Exception {
        // Both strings are 32 characters; one more character, 33, is refused for the mark and for
        // the commodity.
        String mark32 = "m1234567890123456789012345678901";
        String goods32 = "g1234567890123456789012345678901";
        assertEquals("false 5 " + text("m4399_pay_error_mark_length_exceed"), rechargeFails(game, 6, mark32 + "x", ""));
        assertEquals("false 5 " + ResourceHelper.getString(ResourceHelper.stringId("m4399_pay_error_mark_contains_illegal_char"), '+'),
                rechargeFails(game, 6, "m+1", ""));
        // An amount of 0 and one of 50001 get the same out-of-range message.
        assertEquals("false 5 " + text("m4399_pay_error_money_exceed_limit"), rechargeFails(game, 0, "m1", ""));
        assertEquals("false 5 " + text("m4399_pay_error_money_exceed_limit"), rechargeFails(game, 50001, "m1", ""));
        assertEquals("false 5 " + text("m4399_pay_error_commodity_length_exceed"), rechargeFails(game, 6, "m1", goods32 + "x"));
        Activity closed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        closed.finish();
        // A finishing activity is refused with this literal English message, not a resource
        // string.
        assertEquals("false 5 Activity invalid, ignore recharge call this time", rechargeFails(closed, 6, "m1", ""));
        // Not initialised: the session has no game config.
        Field config = OperateSession.class.getDeclaredField("config");
        config.setAccessible(true);
        ConfigModel loaded = (ConfigModel) config.get(OperateSession.getInstance());
        config.set(OperateSession.getInstance(), null);
        assertEquals("false 5 " + text("m4399_login_error_not_inited"), rechargeFails(game, 6, "m1", ""));
        config.set(OperateSession.getInstance(), loaded);
        // Without a valid user the code is 7, not 5.
        OperateSession.getInstance().setUser(null);
        assertEquals("false 7 " + text("m4399_ope_user_invalid"), rechargeFails(game, 6, "m1", ""));
    }

    @Test
    public void wechatPaidOrderIsDeliveredAndKeptInHistory() throws Exception {
        // An installed WeChat package adds its channel to the list, and item 1 selects it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        final List<OrderFinished> delivered = new ArrayList<>();
        SingleGame.setDeliveringGoodsListener(delivered::add);
        SingleGame.recharge(game, new cn.m4399.operate.Order(6, "m1").commodity("gem"), listener);
        FragmentActivity cashier = openCashier();
        ((ListView) cashier.findViewById(ResourceHelper.id("m4399_pay_channel_list"))).performItemClick(null, 1, 1);
        cashier.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent intent = shadowOf(cashier).getNextStartedActivity();
        String pid = RechargeManager.getInstance().getCurrentOrder().getPid();
        assertEquals("com.tencent.mm", intent.getPackage());
        // The channel leaves the app through a weixin URL carrying the pid, addressed to the
        // WeChat package.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + pid, intent.getDataString());
        pollSeconds(3);
        // While the server still reports the order unpaid, three polled seconds deliver nothing.
        assertTrue(delivered.isEmpty());
        RechargeEndpoints.pay(server, pid);
        // Pausing and resuming the cashier, as on return from WeChat, triggers the check that now
        // finds the order paid.
        cashierController.pause().resume();
        pollSeconds(1);
        await(() -> page(cashier) instanceof PayStatusFragment);
        assertEquals(1, delivered.size());
        assertEquals(pid, delivered.get(0).payId());
        assertEquals("m1", delivered.get(0).mark());
        // conclude gives the commodity and 0, and the history row below also shows deliverState=0.
        assertEquals(android.util.Pair.create("gem", 0), delivered.get(0).conclude());
        Notification notice = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(text("m4399_pay_ntf_content_title_success"), notice.extras.getString(Notification.EXTRA_TITLE));
        String row = RechargeManager.getInstance().getOrderHistory().list().get(0).toString();
        assertTrue(row, row.contains("payId='" + pid + "'") && row.contains("deliverState=0"));
        // The status page's order history.
        ((android.view.ViewGroup) cashier.findViewById(ResourceHelper.id("m4399_nav_tools"))).getChildAt(0).performClick();
        await(() -> page(cashier) instanceof HistoryFragment);
        assertEquals(1, ((ListView) cashier.findViewById(ResourceHelper.id("m4399_pay_history_list"))).getAdapter().getCount());
        cashier.onBackPressed();
        await(() -> page(cashier) instanceof PayStatusFragment);
        cashier.onBackPressed();
        assertEquals("[true 0 " + text("m4399_pay_status_success_details") + "]", results.toString());
    }

    /**
     * Value and cost are whole amounts and the expiry is in epoch seconds; empty channels let the
     * coupon be chosen for the default web channel in these tests.
     */
    private void coupon(String id, int value, int cost, long expire, String channels) {
        Map<String, String> c = new HashMap<>();
        c.put("uid", "1001");
        c.put("id", id);
        c.put("value", String.valueOf(value));
        c.put("cost", String.valueOf(cost));
        c.put("expire_time", String.valueOf(expire));
        c.put("channels", channels);
        server.records("coupons").put(id, c);
    }

    /**
     * Removes one coupon, fetches again for a 6 yuan order and returns the best one for "web",
     * with an empty string when none qualifies.
     */
    private String bestAfterRefetch(String removed) throws InterruptedException {
        server.records("coupons").remove(removed);
        final boolean[] fetched = new boolean[1];
        RechargeManager.getInstance().getCouponManager().fetch(6, r -> fetched[0] = true);
        await(() -> fetched[0]);
        return RechargeManager.getInstance().getBestCoupon("web");
    }

    @Test
    public void bestUsableCouponIsApplied() throws Exception {
        // For 6 yuan the pick is ratio-high-early: it ties ratio-high on value 5 and cost 3 but
        // expires sooner. Removing coupons one by one then gives ratio-high, ratio-low (value 5,
        // cost 6), small (value 2), then none; dear, expired and wechat are never picked for web.
        long now = System.currentTimeMillis() / 1000;
        coupon("ratio-low", 5, 6, now + 86400, "");
        coupon("ratio-high", 5, 3, now + 86400, "");
        coupon("ratio-high-early", 5, 3, now + 3600, "");
        coupon("small", 2, 1, now + 86400, "");
        coupon("dear", 8, 100, now + 86400, "");
        coupon("expired", 9, 1, now - 10, "");
        coupon("wechat", 9, 1, now + 86400, "wechat");
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        assertEquals("ratio-high-early", RechargeManager.getInstance().getCurrentOrder().couponId());
        TextView amount = cashier.findViewById(ResourceHelper.id("m4399_pay_channel_amount"));
        // Six minus the coupon's 5 leaves 1 to pay.
        assertEquals(ResourceHelper.getString(ResourceHelper.stringId("m4399_pay_money_fmt"), 1), amount.getText().toString());
        ((ListView) cashier.findViewById(ResourceHelper.id("m4399_pay_channel_list"))).performItemClick(null, 1, 1);
        assertEquals("wechat", RechargeManager.getInstance().getCurrentOrder().couponId());
        // Choosing WeChat switches to the wechat coupon, whose value 9 exceeds 6, and the amount
        // shows 0, not a negative number.
        assertEquals(ResourceHelper.getString(ResourceHelper.stringId("m4399_pay_money_fmt"), 0), amount.getText().toString());
        assertEquals("ratio-high", bestAfterRefetch("ratio-high-early"));
        assertEquals("ratio-low", bestAfterRefetch("ratio-high"));
        assertEquals("small", bestAfterRefetch("ratio-low"));
        assertEquals("", bestAfterRefetch("small"));
    }

    @Test
    public void whiteListedUserRechargesVirtuallyOthersAtTheCashier() throws Exception {
        // Turns on virtual recharge for the game, with the address the SDK notifies.
        server.records("games").get("game1").put("virtual_recharge_switch", "1");
        server.records("games").get("game1").put("virtual_recharge_url", "https://pay.example/sdk_pay_notify.php?game=game1");
        coupon("c1", 2, 1, System.currentTimeMillis() / 1000 + 86400, "");
        // Not listed: the cashier with the coupon, held by the order and given back when it is left unpaid.
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        assertEquals("c1", RechargeManager.getInstance().getCurrentOrder().couponId());
        cashier.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        // Submitting marks c1 used on the server, and leaving the unpaid cashier clears it again.
        await(() -> ShadowDialog.getLatestDialog() instanceof HtmlDialog && "1".equals(server.records("coupons").get("c1").get("used")));
        cashier.findViewById(ResourceHelper.id("m4399_nav_return")).performClick();
        await(() -> server.records("coupons").get("c1").get("used") == null);
        // Listed: the virtual recharge, without a coupon, done at once.
        server.records("white_list").put("1001", new HashMap<>());
        server.records("users").get("1001").put("balance", "30");
        OperateCenter.getInstance().recharge(game, 6, "m2", "gem", listener);
        FragmentActivity virtual = openCashier();
        assertEquals(30, RechargeManager.getInstance().getBalance(), 0);
        assertEquals("", RechargeManager.getInstance().getCurrentOrder().couponId());
        virtual.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        await(() -> page(virtual) instanceof PayStatusFragment);
        // The notify request keeps the game query from the configured address.
        assertEquals("game=game1", server.last("/sdk_pay_notify.php").query);
        assertEquals(text("m4399_pay_status_bz_mode_subject"),
                ((TextView) virtual.findViewById(ResourceHelper.id("m4399_pay_status_subject"))).getText().toString());
        virtual.onBackPressed();
        // The list holds both recharges in order: the unpaid one cancelled with code 1, then the
        // virtual one with code 41 and the success subject.
        assertEquals("[false 1 " + text("m4399_pay_status_cancelled_details") + ", false 41 "
                + text("m4399_pay_status_success_subject") + "]", results.toString());
    }

    @Test
    public void minorIsAnsweredByTheAntiAddictionDialog() throws Exception {
        // A minor record makes the submit end in the anti-addiction dialog instead of a pay page.
        server.records("anti").put("1001", new HashMap<>(java.util.Collections.singletonMap("kind", "minor")));
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        cashier.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof cn.m4399.operate.anti.AgaDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message and tips come from the server's answer.
        assertEquals("payments are limited", ((TextView) dialog.findViewById(ResourceHelper.id("m4399_id_tv_message"))).getText().toString());
        assertEquals("at most 50 yuan a time", ((TextView) dialog.findViewById(ResourceHelper.id("m4399_ope_aga_tips"))).getText().toString());
        dialog.findViewById(ResourceHelper.id("m4399_id_tv_positive")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the dialog and finishes the cashier, and the order ends as cancelled
        // with code 1.
        assertTrue(!dialog.isShowing() && cashier.isFinishing());
        assertEquals("[false 1 " + text("m4399_pay_status_cancelled_details") + "]", results.toString());
    }

    @Test
    public void unusualOrderIsSentAgainAfterTheCaptcha() throws Exception {
        // Three earlier orders are seeded for this uid, and with them the new order is answered
        // with a captcha.
        for (int i = 0; i < 3; i++) {
            Map<String, String> order = new HashMap<>();
            order.put("uid", "1001");
            order.put("mark", "old" + i);
            server.records("orders").put("old" + i, order);
        }
        OperateCenter.getInstance().recharge(game, 6, "m1", "gem", listener);
        FragmentActivity cashier = openCashier();
        cashier.findViewById(ResourceHelper.id("m4399_pay_channel_submit")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof cn.m4399.operate.recharge.order.post.OrderCaptcha
                && !server.records("captchas").isEmpty());
        android.app.Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(ResourceHelper.id("m4399_pay_captcha_edt")))
                .setText(server.records("captchas").values().iterator().next().get("code"));
        captcha.findViewById(ResourceHelper.id("m4399_id_tv_positive")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof HtmlDialog);
        // Once the captcha passes, the order is sent again and gets a pid starting with "P".
        assertTrue(!captcha.isShowing() && RechargeManager.getInstance().getCurrentOrder().getPid().startsWith("P"));
    }
}
