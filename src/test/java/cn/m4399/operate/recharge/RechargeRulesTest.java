/*
 * Checks the recharge flow's fixed mappings against the packaged resources. Payment status codes
 * map to a subject text, an icon and a success flag. Channel codes map to inquiry rules, and the
 * tests check how each rule turns four canned server answers and a timeout into result codes. The
 * file also checks a finished order's goods name and coin count, and the order's excess flag read
 * from the config on OperateCenter. The only shared state is that config on the OperateCenter
 * instance, which the last test replaces twice.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.Order;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.inquire.InquiryRule;
import cn.m4399.operate.recharge.inquire.InquiryRuleFactory;
import cn.m4399.operate.recharge.status.PayStatus;

/** The rules the recharge rests on: status rows, inquiry rules, the finished order's goods, the excess default. */
@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {

    /**
     * Resolves a string resource by name through ResourceHelper, so expectations follow the
     * packaged text rather than hard-coded wording.
     */
    private static String text(String name) {
        return ResourceHelper.getString(ResourceHelper.stringId(name));
    }

    @Test
    public void payStatusRowFollowsCode() {
        // Each row holds a code, the subject key infix and the icon key infix. Codes -1 and 7
        // check that codes outside the named ones fall back to the failed text and the failure
        // icon.
        String[][] rows = {{"0", "success", "success"}, {"1", "cancelled", "failure"}, {"2", "processing", "processing"},
                {"3", "failed", "failure"}, {"4", "timeout", "failure"}, {"-1", "failed", "failure"}, {"7", "failed", "failure"}};
        for (String[] row : rows) {
            PayStatus status = new PayStatus(Integer.parseInt(row[0]));
            // The code string is the assertion message, so a failure names the row that broke.
            assertEquals(row[0], text("m4399_pay_status_" + row[1] + "_subject"), status.subject);
            assertEquals(row[0], ResourceHelper.drawableId("m4399_pay_status_" + row[2] + "_ic"), status.icon);
            // Only codes 0 and 2 are expected to report success; cancelled, failed and timeout
            // codes do not.
            assertEquals(row[0], row[0].equals("0") || row[0].equals("2"), status.isSuccessful());
        }
        // Code 41 has its own subject and shares the success icon, yet is not successful, so icon
        // and success flag are checked separately.
        PayStatus bz = new PayStatus(41);
        assertEquals(text("m4399_pay_status_bz_mode_subject"), bz.subject);
        assertEquals(ResourceHelper.drawableId("m4399_pay_status_success_ic"), bz.icon);
        assertFalse(bz.isSuccessful());
        // The status a recharge starts with reads as processing.
        assertEquals(text("m4399_pay_status_processing_subject"), new PayStatus(RechargeManager.STATUS_PROCESSING).subject);
        // Starting from 0 and switching to 4, the result of setCode carries the timeout subject,
        // so the subject follows the new code.
        assertEquals(text("m4399_pay_status_timeout_subject"), new PayStatus(0).setCode(4).subject);
    }

    @Test
    public void inquiryRuleFollowsChannelCode() throws Exception {
        // org.json parses leniently, so the unquoted keys and values in these literals are
        // accepted.
        JSONObject paid = new JSONObject("{stat:success, upstat:1, order_stat:'1'}");
        JSONObject refused = new JSONObject("{stat:success, upstat:1, order_stat:'0', msg:'no ', error_msg:'money'}");
        JSONObject pending = new JSONObject("{stat:success, upstat:0}");
        JSONObject error = new JSONObject("{stat:error}");
        // channel code: codes for paid, refused, pending, error, then the timeout's code
        int[][] expected = {{0, 0, 3, 3, 3, 2}, {39, 0, 3, 2, 2, 1}, {54, 0, 3, 2, 2, 1}, {55, 0, 3, 2, 2, 2}, {77, 0, 3, 2, 2, 2},
                {126, 0, 3, 2, 2, 2}, {136, 0, 3, 2, 2, 2}, {160, 0, 3, 3, 2, 2}, {222, 0, 3, 3, 2, 2},
                {161, 0, 2, 2, 3, 2}, {162, 0, 2, 2, 3, 2}, {163, 0, 2, 2, 3, 2}};
        // For example, channel 160 reads pending as 3 and error as 2, while 161 reads them the
        // other way round, so each row pins its own rule.
        for (int[] e : expected) {
            InquiryRule rule = InquiryRuleFactory.createRule(String.valueOf(e[0]));
            JSONObject[] answers = {paid, refused, pending, error};
            for (int i = 0; i < answers.length; i++) {
                assertEquals("code " + e[0] + " answer " + i, e[i + 1], rule.parseResponse(answers[i]).code());
            }
            assertEquals("code " + e[0], e[5], rule.getTimeoutResult().code());
        }
        // Channel code 1 has no rule, and the factory returns null for it.
        assertNull(InquiryRuleFactory.createRule("1"));
        // The expected refusal message for channel 77 is msg followed by error_msg: "no " plus
        // "money".
        assertEquals("no money", InquiryRuleFactory.createRule("77").parseResponse(refused).message());
        // The error answer has no message fields, and channel 0's rule is expected to report the
        // unknown-details resource text.
        CallbackResult<Void> unknown = InquiryRuleFactory.createRule("0").parseResponse(error);
        assertEquals(text("m4399_pay_status_failed_details_unknown"), unknown.message());
    }

    /**
     * Builds a finished order through an anonymous subclass whose initializer sets the fields
     * conclude() reads, with the coin rate fixed at 10. The coupon name is non-empty only when
     * coupon is positive.
     */
    private static Pair<String, Integer> conclude(final boolean excess, final String goods, final int paid, final int coupon, final boolean card) {
        return new OrderFinished(6, "m1") {
            {
                supportExcess = excess;
                commodity = goods;
                payable = paid;
                couponName = coupon > 0 ? "coupon" : "";
                couponAmount = coupon;
                isCard = card;
                cyRate = 10;
            }
        }.conclude();
    }

    /**
     * The expected coins fit excess times the rate of 10 over an amount of 6. Paid 8 leaves 2,
     * which gives 20, and a card adds the coupon: (2+5)*10 = 70. Paid 4 gives 0. With no goods and
     * excess on, all of paid plus coupon counts: (8+2)*10 = 100. With excess off, goods give 0 and
     * no goods give 6*10 = 60.
     */
    @Test
    public void finishedOrderConcludesGoodsAndCoins() {
        assertEquals(Pair.create("gem", 20), conclude(true, "gem", 8, 0, false));
        assertEquals(Pair.create("gem", 70), conclude(true, "gem", 8, 5, true));
        assertEquals(Pair.create("gem", 20), conclude(true, "gem", 8, 5, false));
        assertEquals(Pair.create("gem", 0), conclude(true, "gem", 4, 0, false));
        assertEquals(Pair.create("", 100), conclude(true, "", 8, 2, true));
        assertEquals(Pair.create("gem", 0), conclude(false, "gem", 8, 5, true));
        assertEquals(Pair.create("", 60), conclude(false, "", 8, 5, true));
    }

    /**
     * Each new Order reads supportExcess from the config currently set on OperateCenter, so
     * replacing the config changes orders created afterwards.
     */
    @Test
    public void orderTakesExcessFromTheConfigSetOnOperateCenter() {
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setSupportExcess(true).build());
        assertTrue(new Order(6, "m1").supportExcess());
        center.setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setSupportExcess(false).build());
        assertFalse(new Order(6, "m1").supportExcess());
        // The per-order setter returns the order for chaining, and its true overrides the config's
        // false.
        assertTrue(new Order(6, "m1").supportExcess(true).supportExcess());
    }
}
