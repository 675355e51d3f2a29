/*
 * Checks a recharge request before an order is created. The checks are joined with &&, so the
 * first failure stops the rest. Each failing check has already reported to
 * RechargeManager.onRechargeResult, so the caller only needs to dismiss its dialog. That report
 * reaches the listener only while a recharge is flagged as running, so validate must run after
 * startRecharge sets that flag.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Order;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.UserInfo;

class OrderValidator {

    /**
     * The money limits are inclusive: 1 and 50000 pass, while 0 or 50001 fails.
     */
    private static final int MIN_MONEY = 1;
    private static final int MAX_MONEY = 50000;

    /**
     * Reports code 7 for an invalid user, while every other check here reports 5.
     */
    private boolean checkLogin() {
        UserInfo user = OperateSession.getInstance().getUser();
        if (user.isValid()) {
            return true;
        } else {
            // ---- login status invalid, cancel the whole recharge process.
            RechargeManager.getInstance().onRechargeResult(new CallbackResult<Void>(7,
                    false, ResourceHelper.stringId("m4399_ope_user_invalid")));
            return false;
        }
    }

    //
    // Pay order validation procedure: activity, pay config, login,
    // order params and init state are checked in turn.
    //
    boolean validate(Order order, PayConfig config, Activity activity) {
        return checkActivity(activity)
                && checkPayConfig(config)
                && checkLogin()
                && checkOrder(order)
                && checkInited();
    }

    private boolean checkActivity(Activity activity) {
        if (!ActivityHelper.isAlive(activity)) {
            failWithMessage("Activity invalid, ignore recharge call this time");
            return false;
        }

        return true;
    }

    private boolean checkPayConfig(PayConfig config) {
        // An empty channel list is rejected here because RechargeManager.chooseChannel later reads
        // the first channel as its default.
        if (config == null
                || config.isChannelsEmpty()) {
            // Pay configs error
            failWithCode(ResourceHelper.stringId("m4399_ope_init_pay_config_error"));
            return false;
        }

        return true;
    }

    private boolean checkOrder(Order rawOrder) {
        // mark() must not be null, since its length is read directly.
        String mark = rawOrder.mark();
        if (mark.length() > Order.MARK_MAX_LENGTH) {
            failWithMessage(ResourceHelper.getString(
                    ResourceHelper.stringId("m4399_pay_error_mark_length_exceed")));
            return false;
        }
        for (int i = 0; i < mark.length(); ++i) {
            // Each character must occur in Order.MARK_CHARSETS; the first one that does not is
            // named in the error message.
            if (Order.MARK_CHARSETS.indexOf(mark.charAt(i)) == -1) {
                failWithMessage(ResourceHelper.getString(
                        ResourceHelper.stringId("m4399_pay_error_mark_contains_illegal_char"),
                        new Object[]{mark.charAt(i)}));
                return false;
            }
        }

        int money = rawOrder.money();
        if (money < MIN_MONEY || money > MAX_MONEY) {
            failWithCode(ResourceHelper.stringId("m4399_pay_error_money_exceed_limit"));
            return false;
        }
        String commodity = rawOrder.commodity();
        // A null or empty commodity passes. Otherwise a doubled length over 64 fails, so 32
        // characters (64) pass and 33 characters (66) fail.
        if (!TextUtils.isEmpty(commodity) && commodity.length() * 2 > 64) {
            failWithCode(ResourceHelper.stringId("m4399_pay_error_commodity_length_exceed"));
            return false;
        }

        return true;
    }

    private boolean checkInited() {
        if (!OperateSession.getInstance().isInitialized()) {
            // Error -- did not init
            failWithCode(ResourceHelper.stringId("m4399_login_error_not_inited"));
            return false;
        }

        return true;
    }

    /**
     * Takes a string resource id, while failWithMessage takes ready text; both report code 5.
     */
    private void failWithCode(int res) {
        RechargeManager.getInstance().onRechargeResult(
                new CallbackResult<Void>(5, false, res));
    }

    private void failWithMessage(String msg) {
        RechargeManager.getInstance().onRechargeResult(
                new CallbackResult<Void>(5, false, msg));
    }

}
