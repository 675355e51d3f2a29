/*
 * Wraps a game order for one recharge. The constructor fills the request params with money,
 * passthrough and the excess flag; later setters add the coupon id and keep the chosen channel id
 * and currency. Channel and coupon lookups ask the RechargeManager singleton on every call, so
 * they follow its current pay config and coupon list. amount takes the chosen coupon's value off
 * the money, and getCouponParams sends that amount together with the pay id.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One recharge of a game's order: the chosen channel, coupon and currency, the params sent with
 * it, and the pay id the server gives it.
 */
public class PayOrder {
    public final Order order;
    /**
     * The request params. This class writes money, passthrough, support_excess and coupon_id;
     * order_no is read here but is not written by this class.
     */
    public final Map<String, String> params = new HashMap<>();
    private final PayInfo payInfo = new PayInfo();
    private CurrencyConfig currency;
    private String channel;
    private FinishListener finishListener;

    public interface FinishListener {
        void onFinish(String mark, int amount, String extra);
    }

    public static class PayInfo {
        public String pid = "";
        public String baseUrl = "";
    }

    /** A text the order shows: the commodity, or the coins it buys. */
    public static class Label {
        private final String text;

        Label(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public String getName() {
            return text;
        }
    }

    private PayOrder(Order order) {
        this.order = order;
        params.put("money", String.valueOf(order.money()));
        params.put("passthrough", order.passthrough());
        // The excess flag is sent as "1" or "0".
        params.put("support_excess", order.supportExcess() ? "1" : "0");
    }

    public static PayOrder from(Order order) {
        return new PayOrder(order);
    }

    public void setCurrency(CurrencyConfig currency) {
        this.currency = currency;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** The chosen channel's id. */
    public String channel() {
        return channel;
    }

    public PayChannel getChannel() {
        return RechargeManager.getInstance().getPayConfig().findChannel(channel);
    }

    public boolean supportsChannel(String id) {
        return RechargeManager.getInstance().getPayConfig().findChannel(id) != null;
    }

    public String getPayType() {
        // Requires the chosen channel id to be in the pay config; otherwise getChannel returns
        // null and this line throws.
        return getChannel().code;
    }

    public void setCouponId(String couponId) {
        // Null is stored as an empty string, which hasCoupon counts as no coupon.
        params.put("coupon_id", couponId == null ? "" : couponId);
    }

    public String couponId() {
        String id = params.get("coupon_id");
        return id == null ? "" : id;
    }

    public boolean hasCoupon() {
        return !TextUtils.isEmpty(couponId());
    }

    public Coupon getCoupon() {
        if (hasCoupon()) {
            // Returns the first coupon whose id matches, or null when there is none or no coupon
            // id is set.
            for (Coupon c : RechargeManager.getInstance().getCouponManager().filter(c -> c.id.equals(couponId()))) {
                return c;
            }
        }
        return null;
    }

    /** A coupon fits when the order reaches its threshold, it has not expired and it allows the channel. */
    public boolean isCouponUsable(String channel, Coupon coupon) {
        // Splitting an empty channels string gives [""], so the isEmpty check is what lets a
        // coupon without a channel list fit any channel. expireTime is compared in seconds.
        // Example: money 100, cost 50, not expired, channels "a,b", channel "b" means the coupon
        // is usable.
        List<String> channels = Arrays.asList(coupon.channels.split(","));
        return order.money() >= coupon.cost
                && coupon.expireTime > System.currentTimeMillis() / 1000
                && (TextUtils.isEmpty(coupon.channels) || channels.contains(channel));
    }

    /** Order number the server gave when the order was created. */
    public String orderNo() {
        return params.get("order_no");
    }

    /** What the user pays: the money less the coupon's value. */
    public int amount() {
        Coupon coupon = getCoupon();
        // Never goes below 0: money 30 with a coupon worth 50 pays 0, and money 100 with a coupon
        // worth 20 pays 80.
        return coupon == null ? order.money() : Math.max(order.money() - coupon.value, 0);
    }

    public String getMark() {
        return order.mark();
    }

    public Label getCommodity() {
        // Without a currency, the commodity text is used even when the order has no commodity.
        if (order.hasCommodity() || currency == null) {
            return new Label(order.commodity());
        }
        // Coin label: money times the currency rate, with the currency name joined straight after
        // it, with no space.
        return new Label(order.money() * currency.rate + currency.name);
    }

    public String getExtra() {
        return order.passthrough();
    }

    public boolean hasFinishListener() {
        return finishListener != null;
    }

    public FinishListener getFinishListener() {
        return finishListener;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public String getPid() {
        return payInfo.pid;
    }

    public Map<String, String> getCouponParams() {
        Map<String, String> p = new HashMap<>();
        p.put("pid", getPid());
        // Sends the amount after the coupon, not the order's money.
        p.put("money", String.valueOf(amount()));
        return p;
    }

    @Override
    public String toString() {
        return "PayOrder{" + order + ", channel=" + channel + ", params=" + params + ", pid=" + getPid() + '}';
    }
}
