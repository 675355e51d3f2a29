/*
 * Continues the recharge chain after the balance query: whatever the query returned, it fetches
 * coupons for the order's money and passes them to VirtualRechargeCallback, which keeps this
 * object to reach the order.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class BalanceQueryCallback implements Callback<Double> {
    final OrderCreateCallback orderCreate;

    BalanceQueryCallback(OrderCreateCallback orderCreate) {
        this.orderCreate = orderCreate;
    }

    @Override
    public void onResult(CallbackResult<Double> result) {
        // Fetch the coupons for the order amount.
        orderCreate.manager.getCouponManager()
                .fetch(orderCreate.order.money(), new VirtualRechargeCallback(this));
    }
}
