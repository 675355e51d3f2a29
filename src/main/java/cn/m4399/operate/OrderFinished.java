/*
 * Extends Order with the details of a finished payment: user, server, payable amount, coupon, and
 * game-currency name and rate. conclude turns these into what the game should deliver, choosing
 * the commodity name or a currency amount from the order's excess flag, commodity and coupon. The
 * fields are protected and have no setters here, so they can only be filled by code in the same
 * package or a subclass.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Pair;

/**
 * Order 订单
 */
public class OrderFinished extends Order {
    protected String userId;
    protected String userName;
    protected String serverId;
    protected boolean isCard;
    protected int payable;
    protected String payId;
    protected String couponName;
    protected int couponAmount;
    protected String cyName;
    protected int cyRate;

    /**
     * @param money 金额
     * @param mark  订单标记
     */
    public OrderFinished(int money, String mark) {
        super(money, mark);
    }

    /**
     * 判断，得出正确的购买的游戏物品和对应的数量、游戏币。
     */
    public Pair<String, Integer> conclude() {
        // A coupon counts only when couponName is non-empty, and its amount is added only if
        // isCard is also true.
        boolean hasCoupon = hasCoupon();
        String item = "";
        int cy = 0;
        if (supportExcess) {
            // 计算超过的游戏币数量
            int excess = Math.max(payable - money, 0);
            if (this.hasCommodity()) {
                item = commodity;
                // 如果有代金券，则加上代金券对应的游戏币数量。CY+Excess
                if (hasCoupon && isCard) {
                    // With cyRate 10, an excess of 2 and couponAmount 5, this gives 20 + 50 = 70
                    // alongside the commodity name.
                    cy = cyRate * excess + cyRate * couponAmount;
                } else {
                    cy = cyRate * excess;
                }
            } else {
                // Without a commodity the whole payable amount becomes currency; with payable 12,
                // cyRate 10 and a card coupon of 5, the result is 120 + 50 = 170.
                if (hasCoupon && isCard) {
                    // 总游戏币数量=应付金额对应的游戏币+代金券对应的游戏币数量。
                    cy = payable * cyRate + couponAmount * cyRate;
                } else {
                    cy = payable * cyRate;
                }
            }
        } else {
            // Without excess support, a commodity yields that item with cy 0; otherwise cy is
            // money times cyRate, so money 10 at rate 10 gives 100.
            if (this.hasCommodity()) {
                item = commodity;
            } else {
                cy = money * cyRate;
            }
        }
        return new Pair<String, Integer>(item, cy);
    }

    /**
     * 代金券抵扣面额
     */
    public int couponAmount() {
        return couponAmount;
    }

    /**
     * 代金券名称
     */
    public String couponName() {
        return couponName;
    }

    /**
     * 游戏币名称
     */
    public String cyName() {
        return cyName;
    }

    /**
     * 游戏币比例
     */
    public int cyRate() {
        return cyRate;
    }

    /**
     * 是否使用代金券
     */
    public boolean hasCoupon() {
        return !TextUtils.isEmpty(couponName);
    }

    /**
     * 支付id
     */
    public String payId() {
        return payId;
    }

    /**
     * 支付金额
     */
    public int payable() {
        return payable;
    }

    /**
     * 服务器id
     */
    public String serverId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "OrderFinished{" +
                "mUserId='" + userId + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mServerId='" + serverId + '\'' +
                ", mIsCard=" + isCard +
                ", mPayable=" + payable +
                ", mPayId='" + payId + '\'' +
                ", mCouponName='" + couponName + '\'' +
                ", mCouponAmount=" + couponAmount +
                ", mCyName='" + cyName + '\'' +
                ", mCyRate=" + cyRate +
                ", mMoney=" + money +
                ", mMark='" + mark + '\'' +
                ", mCommodity='" + commodity + '\'' +
                ", mPassthrough='" + passthrough + '\'' +
                ", mSupportExcess=" + supportExcess +
                "} ";
    }

    /**
     * 用户id
     */
    public String userId() {
        return userId;
    }

    /**
     * 用户名
     */
    public String userName() {
        return userName;
    }
}
