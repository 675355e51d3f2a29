/*
 * Carries one paid order between the pay flow, the SQLite history table and the game's delivery
 * callback. from snapshots a PayOrder together with the session's user, the game name and the pay
 * config as they stand at the call. toBindArgs flattens the model for an insert, and fromCursor
 * rebuilds it from a queried row by column name. toOrderFinished turns it into the object handed
 * to the delivery listener.
 */
package cn.m4399.operate.recharge.order.history;

import android.database.Cursor;

import cn.m4399.operate.CurrencyConfig;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;

/**
 * One row of the order history, in the table's column order.
 */
public class OrderDbModel {
    String userId, userName, serverId, gameName, gameUnion;
    int money;
    String commodity, mark, passThrough;
    boolean supportExcess;
    String channelId;
    int payable;
    String payId, couponId, couponName;
    int couponAmount;
    String createAt;
    int status;
    /**
     * Stays -1 until a delivery listener answers; OrderHistory then stores 0 when the listener
     * returned true and 1 otherwise.
     */
    int deliverState = -1;

    /**
     * Fields not on the PayOrder come from the session and RechargeManager singletons at call
     * time, including the current recharge status code.
     */
    static OrderDbModel from(PayOrder order) {
        OrderDbModel m = new OrderDbModel();
        UserInfo user = OperateSession.getInstance().getUser();
        m.userId = user.uid;
        m.userName = user.name;
        m.serverId = user.server;
        m.gameName = OperateSession.getInstance().getConfig().switched.gameName;
        m.gameUnion = RechargeManager.getInstance().getPayConfig().gameUnion;
        m.money = order.order.money();
        m.commodity = order.order.commodity();
        m.mark = order.order.mark();
        m.passThrough = order.order.passthrough();
        m.supportExcess = order.order.supportExcess();
        m.channelId = order.channel();
        m.payable = order.amount();
        m.payId = order.getPid();
        Coupon coupon = order.getCoupon();
        m.couponId = order.couponId();
        // Without a coupon the name is empty and the amount 0, which later makes isCard false in
        // toOrderFinished.
        m.couponName = coupon == null ? "" : coupon.headline;
        m.couponAmount = coupon == null ? 0 : coupon.value;
        // Creation time is the decimal text of epoch milliseconds.
        m.createAt = String.valueOf(System.currentTimeMillis());
        m.status = RechargeManager.getInstance().getStatus().code;
        return m;
    }

    static OrderDbModel fromCursor(Cursor c) {
        OrderDbModel m = new OrderDbModel();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so every
        // name read here must be among the queried columns.
        m.userId = c.getString(c.getColumnIndexOrThrow("userId"));
        m.userName = c.getString(c.getColumnIndexOrThrow("userName"));
        m.serverId = c.getString(c.getColumnIndexOrThrow("serverId"));
        m.gameName = c.getString(c.getColumnIndexOrThrow("gameName"));
        m.gameUnion = c.getString(c.getColumnIndexOrThrow("gameUnion"));
        m.money = c.getInt(c.getColumnIndexOrThrow("money"));
        m.commodity = c.getString(c.getColumnIndexOrThrow("commodity"));
        m.mark = c.getString(c.getColumnIndexOrThrow("mark"));
        m.passThrough = c.getString(c.getColumnIndexOrThrow("passThrough"));
        // Stored as an integer: 1 reads back true and any other value false, matching the 1 or 0
        // that toBindArgs writes.
        m.supportExcess = c.getInt(c.getColumnIndexOrThrow("supportExcess")) == 1;
        m.channelId = c.getString(c.getColumnIndexOrThrow("channelId"));
        m.payable = c.getInt(c.getColumnIndexOrThrow("payable"));
        m.payId = c.getString(c.getColumnIndexOrThrow("payId"));
        m.couponId = c.getString(c.getColumnIndexOrThrow("couponId"));
        m.couponName = c.getString(c.getColumnIndexOrThrow("couponName"));
        m.couponAmount = c.getInt(c.getColumnIndexOrThrow("couponAmount"));
        m.createAt = c.getString(c.getColumnIndexOrThrow("createAt"));
        m.status = c.getInt(c.getColumnIndexOrThrow("status"));
        m.deliverState = c.getInt(c.getColumnIndexOrThrow("deliverState"));
        return m;
    }

    /**
     * Values come out in the fields' declared order, 19 in all, with supportExcess as 1 or 0; a
     * statement binding them by position relies on that order.
     */
    Object[] toBindArgs() {
        return new Object[]{userId, userName, serverId, gameName, gameUnion, money, commodity, mark,
                passThrough, supportExcess ? 1 : 0, channelId, payable, payId, couponId, couponName,
                couponAmount, createAt, status, deliverState};
    }

    /** The finished order the game delivers, with the currency of the pay config. */
    OrderFinished toOrderFinished() {
        final CurrencyConfig currency = RechargeManager.getInstance().getPayConfig().currency;
        // Inside the anonymous subclass's initializer, names like userId resolve to the inherited
        // OrderFinished fields, so the model's own values are read through row.
        final OrderDbModel row = this;
        return new OrderFinished(money, mark) {
            {
                userId = row.userId;
                userName = row.userName;
                serverId = row.serverId;
                commodity = row.commodity;
                passthrough = row.passThrough;
                supportExcess = row.supportExcess;
                payable = row.payable;
                payId = row.payId;
                couponName = row.couponName;
                couponAmount = row.couponAmount;
                // True only for a positive coupon amount: 500 gives true, 0 gives false.
                isCard = row.couponAmount > 0;
                cyName = currency.name;
                cyRate = currency.rate;
            }
        };
    }

    @Override
    public String toString() {
        return "OrderDbModel{payId='" + payId + "', userId='" + userId + "', money=" + money + ", mark='" + mark
                + "', payable=" + payable + ", status=" + status + ", deliverState=" + deliverState + '}';
    }
}
