/*
 * Maps a pay channel code to the rule that turns an inquiry response into a result code: 0 for
 * paid, 3 for failed, 2 for still processing. Each rule reads the response keys stat, upstat and
 * order_stat from the JSON object, with a fallback when a key is missing. Each rule also gives its
 * result for when polling runs out. Failure results carry a message from getErrorMessage.
 */
package cn.m4399.operate.recharge.inquire;

import android.text.TextUtils;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.MapBuilder;
import cn.m4399.operate.ReflectUtils;
import cn.m4399.operate.ResourceHelper;

import java.util.Map;

import org.json.JSONObject;

public class InquiryRuleFactory {
    // Channel code to inquiry rule.
    private static final Map<String, Class<? extends InquiryRule>> RULE_MAP =
            new MapBuilder<String, Class<? extends InquiryRule>>()
                    .with("0", ErrorOrderRule.class)
                    .with("39", TimeoutRule.class)
                    .with("54", TimeoutRule.class)
                    .with("55", UpstatOnlyRule.class)
                    .with("77", UpstatOrderRule.class)
                    .with("126", UpstatOrderRule.class)
                    .with("136", UpstatOrderRule.class)
                    .with("222", OrderStatRule.class)
                    .with("160", OrderStatRule.class)
                    .with("161", UpstatRule.class)
                    .with("162", UpstatRule.class)
                    .with("163", UpstatRule.class);

    /**
     * Joins the msg and error_msg values, with absent keys read as empty. Example: msg absent and
     * error_msg "bad" gives "bad". If the joined text is empty or exactly "null", the localized
     * unknown-failure text is used.
     */
    private static String getErrorMessage(JSONObject response) {
        String msg = response.optString("msg", "") + response.optString("error_msg", "");
        return TextUtils.isEmpty(msg) || msg.equals("null") ? ResourceHelper.getString(ResourceHelper
                .getStringId("m4399_pay_status_failed_details_unknown"))
                : msg;
    }

    public static InquiryRule createRule(String channelCode) {
        final Class<? extends InquiryRule> rule = RULE_MAP.get(channelCode);
        // Builds a new rule instance by reflection on each call. An unknown channel code gives
        // null.
        return null != rule ? (InquiryRule) ReflectUtils.newInstance(rule) : null;
    }

    /**
     * The rule: success with order_stat==1 means paid, otherwise failed; an error stat means
     * failed.
     */
    static class ErrorOrderRule implements InquiryRule {

        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // A missing stat defaults to error, so under this rule a response without stat counts
            // as failed (code 3), not as processing.
            final String stat = response.optString(STAT_KEY, ERROR);
            if (SUCCESS.equals(stat)) {
                // A missing order_stat defaults to unpaid, so a success stat without it counts as
                // failed.
                if (ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }
                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            } else if (ERROR.equals(stat)) {
                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            } else {
                // Only a stat that is present but neither success nor error leaves the order
                // processing.
                return PROCESSING_RESULT;
            }
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * The rule: success and upstat==1, then order_stat==1 means paid, otherwise failed. Polling
     * timeout is reported as a timeout.
     */
    static class TimeoutRule implements InquiryRule {
        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // Both stat success and upstat 1 are needed; a missing upstat reads as 0, so a success
            // without it stays processing.
            if (SUCCESS.equals(response.optString(STAT_KEY, ERROR))
                    && UPSTAT_DONE == response.optInt(UPSTAT_KEY, 0)) {
                if (ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }

                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            }

            return PROCESSING_RESULT;
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            // Code 1 is not one of the poller's early-exit codes, so this result appears only once
            // the countdown is exhausted.
            return new CallbackResult<Void>(1, false, ResourceHelper.getStringId("m4399_pay_status_timeout_details"));
        }
    }

    /**
     * The rule: success and upstat==1, then order_stat==1 means paid, otherwise failed.
     */
    static class UpstatOnlyRule implements InquiryRule {
        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // Same checks as TimeoutRule, but running out of polls gives the processing result
            // instead of code 1.
            if (SUCCESS.equals(response.optString(STAT_KEY, ERROR))
                    && UPSTAT_DONE == response.optInt(UPSTAT_KEY, 0)) {
                if (ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }

                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            }

            return PROCESSING_RESULT;
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * The rule: success and upstat==1, then order_stat==1 means paid, otherwise failed.
     */
    static class UpstatOrderRule implements InquiryRule {

        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // Parses exactly like UpstatOnlyRule; stat must be success and upstat 1 before
            // order_stat is looked at.
            if (SUCCESS.equals(response.optString(STAT_KEY, ERROR))
                    && UPSTAT_DONE == response.optInt(UPSTAT_KEY, 0)) {
                if (ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }

                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            }

            return PROCESSING_RESULT;
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * The rule: on success, order_stat==1 means paid, otherwise failed.
     */
    static class OrderStatRule implements InquiryRule {

        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // upstat is ignored here; a success stat settles the order as paid or failed by
            // order_stat alone.
            if (SUCCESS.equals(response.optString(STAT_KEY, ERROR))) {
                if (ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }

                return new CallbackResult<Void>(3, false, getErrorMessage(response));
            }

            return PROCESSING_RESULT;
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * The rule: on success, upstat==1 and order_stat==1 mean paid, otherwise still processing; any
     * other stat means failed.
     */
    static class UpstatRule implements InquiryRule {

        @Override
        public CallbackResult<Void> parseResponse(JSONObject response) {
            // Here success without both upstat 1 and order_stat 1 stays processing rather than
            // failing.
            if (SUCCESS.equals(response.optString(STAT_KEY, ERROR))) {
                if (UPSTAT_DONE == response.optInt(UPSTAT_KEY, 0)
                        && ORDER_PAID.equals(response.optString(ORDER_STAT_KEY, ORDER_UNPAID))) {
                    return SUCCESS_RESULT;
                }

                return PROCESSING_RESULT;
            }

            // Any stat other than success, including a missing one that defaults to error, fails
            // the order with code 3.
            return new CallbackResult<Void>(3, false, getErrorMessage(response));
        }

        @Override
        public CallbackResult<Void> getTimeoutResult() {
            return PROCESSING_RESULT;
        }
    }
}
