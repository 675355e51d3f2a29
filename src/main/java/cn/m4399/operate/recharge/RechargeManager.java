/*
 * Single shared coordinator for one in-app recharge at a time, keeping the running flag, current
 * order, pay status and finish listener. recharge guards against repeat calls and loads the pay
 * config if needed; startRecharge sets the state, validates and creates the order. The callback
 * chain from OrderCreateCallback ends in launchRechargeActivity, which picks a channel and coupon
 * and opens RechargeActivity. A recharge ends through notifyRechargeFinished, onRechargeResult or
 * cancelPendingRecharge; each clears the running flag and the listener, so the listener is called
 * at most once per recharge.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Filter;
import cn.m4399.operate.GameUnionInfo;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.Order;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.StringUtil;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.Logger;
import cn.m4399.operate.recharge.channel.ChannelFragment;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.OrderRecord;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RechargeManager {

    /**
     * Status code used while the recharge screen is open, set by launchRechargeActivity.
     */
    public static final int STATUS_PROCESSING = 2;

    final RechargeSession session = new RechargeSession();
    /**
     * Keeps the last white-list answer, which needsVirtualRecharge reads.
     */
    final WhiteListChecker whiteListChecker = new WhiteListChecker();

    /**
     * True from startRecharge until a finish path reports. It rejects repeat recharge calls and
     * gates the finish callbacks.
     */
    private boolean recharging;
    /**
     * Read by notifyRechargeFinished, so it must be set before that runs while recharging. When it
     * is null, getStatus returns a code 9 placeholder.
     */
    private PayStatus status;
    private OperateCenter.OnRechargeFinishedListener rechargeListener;
    private PayOrder currentOrder;

    private static final RechargeManager INSTANCE = new RechargeManager();

    private RechargeManager() {
    }

    public static RechargeManager getInstance() {
        return INSTANCE;
    }

    public OrderHistory getOrderHistory() {
        return session.orderHistory;
    }

    /**
     * Reports code 1 through notifyRechargeFinished, which also returns an attached coupon if that
     * status is not successful, then drops the order and the status. Does nothing when no recharge
     * is running.
     */
    public void cancelPendingRecharge() {
        if (recharging) {
            status = new PayStatus(1)
                    .setDetailsRes(ResourceHelper.stringId("m4399_pay_status_cancelled_details"));
            notifyRechargeFinished();
            recharging = false;
            currentOrder = null;
            status = null;
        }
    }

    public double getBalance() {
        return session.balanceQuery().balance();
    }

    public OrderRecord getLatestOrderRecord() {
        synchronized (session) {
            return session.latestOrder;
        }
    }

    public void resetSession() {
        session.reset();
    }

    /**
     * True only when the config switch is on and the last white-list request answered positively;
     * before any such answer it is false.
     */
    public boolean needsVirtualRecharge() {
        return getPayConfig().virtualRechargeSwitch && whiteListChecker.isWhiteListed();
    }

    /**
     * Returns false when an initialized session, a current order with its order, a valid user and
     * a loaded config are all present, and true if any of them is missing. abortIfBroken treats
     * true as a broken state.
     */
    public boolean canRecharge() {
        OperateSession current = OperateSession.getInstance();
        if (current.isInitialized()
                && currentOrder != null
                && currentOrder.order != null
                && current.getUser().isValid()
                && session.isConfigLoaded()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Synchronized with onRechargeResult so that only one of them reports. It reads status and
     * currentOrder but leaves both in place.
     */
    public synchronized void notifyRechargeFinished() {
        Logger.debug("*****************>>>>>: %s, %s, %s, %s",
                recharging, currentOrder, status, (rechargeListener == null));

        if (recharging) {
            if (!status.isSuccessful() && currentOrder.hasCoupon()) {
                // ---- Returns the coupon only when the payment failed.
                getCouponManager().returnCoupon(currentOrder.couponId(),
                        currentOrder.orderNo(),
                        currentOrder.amount());
            }
            if (rechargeListener != null) {
                rechargeListener.onRechargeFinished(
                        status.isSuccessful(), status.code, status.details);
                rechargeListener = null;
            }
            recharging = false;
        }
    }

    public PayOrder getCurrentOrder() {
        return currentOrder;
    }

    public void cancelPaymentRequest() {
        session.balanceQuery().cancel();
    }

    /**
     * Never returns null; with no status it builds code 9 with the null-details text.
     */
    public PayStatus getStatus() {
        return status == null
                ? new PayStatus(9)
                .setDetailsRes(ResourceHelper.stringId("m4399_pay_status_failed_details_null"))
                : status;
    }

    // Choose channel for order: the last used one if the order supports it,
    // else the first channel in the list that the order supports.
    private String chooseChannel() {
        // channels.get(0) supplies the default when no channel was saved, which relies on
        // checkPayConfig having rejected an empty list. Example: a saved "b" that the order
        // supports returns "b". If the order does not support it, the loop returns the first
        // supported id. If none is supported, null makes launchRechargeActivity fail with code 5.
        List<PayChannel> channels = getPayConfig().getChannels();
        String lastFetched = LatestChannelPrefs.getLatestChannel(channels.get(0).id);
        if (StringUtil.isNotEmpty(lastFetched)
                && currentOrder.supportsChannel(lastFetched)) {
            return lastFetched;
        }

        for (PayChannel channel : channels) {
            if (currentOrder.supportsChannel(channel.id)) {
                return channel.id;
            }
        }
        return null;
    }

    public CouponManager getCouponManager() {
        return session.couponManager();
    }

    public void addDeliveryListener(SingleGame.OnDeliveringGoodsListener listener) {
        session.setDeliveringListener(listener);
    }

    /**
     * A null listener only logs, and a call while recharging reports code 5 to the new listener
     * without touching the running one. The loading dialog opens before any config load and is
     * handed on, to be dismissed by later steps or on a config failure here.
     */
    public void recharge(
            final Activity activity,
            final Order order,
            final OperateCenter.OnRechargeFinishedListener rechargeListener) {
        Logger.debug("*****************: %s, %s", recharging, order);

        if (rechargeListener == null) {
            Logger.errorObject("Acme SDK: recharge callback CANNOT be null!");
            return;
        }
        if (recharging) {
            rechargeListener.onRechargeFinished(false, 5,
                    ResourceHelper.getString(ResourceHelper.stringId("m4399_pay_error_repeat_call")));
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(activity,
                ResourceHelper.stringId("m4399_ope_loading"));

        if (session.isConfigLoaded()) {
            startRecharge(activity, dialog, order, rechargeListener);
        } else {
            session.loadConfig(new Callback<PayConfig>() {
                @Override
                public void onResult(CallbackResult<PayConfig> result) {
                    if (result.isSuccess()) {
                        startRecharge(activity, dialog, order, rechargeListener);
                    } else {
                        dialog.dismiss();
                        rechargeListener.onRechargeFinished(false,
                                5, result.message());
                    }
                }
            });
        }
    }

    /**
     * Sets the order, listener and running flag before validating, so validator failures reach
     * this listener through onRechargeResult. Currency is read only after validation passes,
     * because getPayConfig may be null until checkPayConfig has accepted it.
     */
    public void startRecharge(Activity activity,
                              ProgressDialog outDialog,
                              Order rawOrder,
                              OperateCenter.OnRechargeFinishedListener rechargeListener) {
        currentOrder = PayOrder.from(rawOrder);
        this.rechargeListener = rechargeListener;

        recharging = true;
        /*
         * Step.2 - Validates.
         */
        OrderValidator validator = new OrderValidator();
        if (!validator.validate(rawOrder, getPayConfig(), activity)) {
            outDialog.dismiss();
            return;
        }
        currentOrder.setCurrency(getPayConfig().currency);

        /*
         * Step.3 - send order to create, and continue if succeeded.
         */
        OrderCreator creator = new OrderCreator();
        creator.create(rawOrder, new OrderCreateCallback(this, rawOrder, outDialog, activity));
    }

    // ---- Start RechargeActivity

    void launchRechargeActivity(final Activity activity) {
        // The channel is set before the coupon because the coupon sort reads
        // currentOrder.channel(). The processing status is set before the screen opens, so
        // getStatus returns code 2 from then on.
        String channel = chooseChannel();
        if (channel == null) {
            status = new PayStatus(5)
                    .setDetailsRes(ResourceHelper.stringId("m4399_pay_error_no_available_channel"));
            notifyRechargeFinished();
            return;
        }

        // ---- open RechargeActivity
        currentOrder.setChannel(channel);
        currentOrder.setCouponId(getBestCoupon(channel));
        status = new PayStatus(STATUS_PROCESSING)
                .setDetailsRes(ResourceHelper.stringId("m4399_pay_status_processing_details"))
                .setTipRes(ResourceHelper.stringId("m4399_pay_status_processing_tips"));
        AbsActivity.with(activity, RechargeActivity.class)
                .fragment(ChannelFragment.class)
                .start();
    }

    // -------- coupon.

    // 可用优惠券排序，用于填充默认选择
    // 1. 能用的在前，不能用的在后；
    // 2. 能用的优惠券中，面值 value 大的在前；
    // 3. 面值相同时，按 value / cost 比从大到小；
    // 4. 比值也相同时，先过期的在前。
    // 无可用优惠券时返回空串。
    public String getBestCoupon(final String channel) {
        // No coupon is chosen for a virtual recharge.
        if (needsVirtualRecharge()) {
            return "";
        }

        // Keeps only the coupons usable on this channel with the current order.
        List<Coupon> coupons =
                getCouponManager().filter(
                        new Filter<Coupon>() {
                            @Override
                            public boolean accept(Coupon elem) {
                                return currentOrder.isCouponUsable(channel, elem);
                            }
                        });
        // Example: A (value 10, cost 100), B (value 10, cost 50) and C (value 20, cost 200) sort
        // as C, B, A. C has the highest value, and B beats A because 10/50 = 0.2 exceeds 10/100 =
        // 0.1. Equal ratios put the earlier expireTime first.
        Collections.sort(coupons, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon lt,
                               Coupon rt) {
                PayOrder order = RechargeManager.getInstance().getCurrentOrder();
                boolean lhsValid = order.isCouponUsable(order.channel(), lt);
                boolean rhsValid = order.isCouponUsable(order.channel(), rt);

                // Usable coupons go before unusable ones, and two unusable ones compare equal.
                if (lhsValid ^ rhsValid) {
                    return lhsValid ? -1 : 1;
                }

                if (lhsValid) {
                    if (rt.value != lt.value) {
                        // 面值 -- 从大到小
                        return rt.value - lt.value;
                    }

                    // 面值相同时按照折扣比排序
                    double discountRateDiff = (double) rt.value / rt.cost
                            - (double) lt.value / lt.cost;
                    if (discountRateDiff != 0.0) {
                        // 折扣比 -- 从大到小
                        return discountRateDiff < 0.0 ? -1 : 1;
                    }

                    long expiredInterval = lt.expireTime - rt.expireTime;
                    if (expiredInterval == 0) {
                        return 0;
                    } else {
                        // 先过期的在前
                        return expiredInterval < 0 ? -1 : 1;
                    }
                } else {
                    return 0;
                }
            }
        });

        // An empty list gives "" rather than null.
        return coupons.size() > 0 ? coupons.get(0).id : "";
    }

    // 充值结果，只在充值进行中时回调一次
    synchronized void onRechargeResult(CallbackResult<Void> result) {
        // Unlike notifyRechargeFinished, it returns no coupon and reports the result's own code
        // and message instead of the status.
        Logger.debug("+++++++++++++++++>>>>>: %s, %s, %s",
                recharging, currentOrder, result, (rechargeListener == null));

        if (recharging) {
            if (rechargeListener != null) {
                rechargeListener.onRechargeFinished(
                        result.isSuccess(), result.code(), result.message());
                rechargeListener = null;
            }

            recharging = false;
        }
    }

    /**
     * When canRecharge returns true, it shows a toast, records code 5 with the same text and
     * finishes a live activity. The fixed English text is the fallback when there is no app
     * context.
     */
    public boolean abortIfBroken(FragmentActivity activity) {
        if (canRecharge()) {
            Context context = AppContext.getContext();
            String msg = context != null
                    ? context.getString(ResourceHelper.stringId("m4399_error_broken_state"))
                    : "Acme sdk: state broken";

            ToastHelper.show(msg);
            status = new PayStatus(5).setDetails(msg);

            if (ActivityHelper.isAlive(activity)) {
                activity.finish();
            }

            return true;
        }

        return false;
    }

    /**
     * Fails the recharge with the given message and closes the activity.
     *
     * @param activity the activity
     * @param msgId    message resource id
     */
    public void failRecharge(FragmentActivity activity,
                             final int msgId) {
        // The report goes through onRechargeResult, so the listener is not called if no recharge
        // is running; the toast and the finish happen either way.
        ToastHelper.show(msgId);
        onRechargeResult(new CallbackResult<Void>(3,
                false,
                msgId));

        if (ActivityHelper.isAlive(activity)) {
            activity.finish();
        }
    }

    // -------- switches
    public PayConfig getPayConfig() {
        return session.payConfig;
    }

    public GameUnionInfo getGameUnion() {
        // Null until the pay config is loaded.
        return getPayConfig() == null ? null : new GameUnionInfo(getPayConfig().gameUnion);
    }

    public void queryBalance(Callback<Double> callback) {
        session.balanceQuery().query(callback);
    }
}
