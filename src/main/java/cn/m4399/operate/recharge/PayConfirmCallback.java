/*
 * Last link of the recharge callback chain. It closes the loading dialog held by
 * OrderCreateCallback, then opens the recharge screen if the white-list check succeeded, or
 * otherwise reports code 5 with that check's message.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class PayConfirmCallback implements Callback<Boolean> {
    final VirtualRechargeCallback virtualRecharge;

    PayConfirmCallback(VirtualRechargeCallback virtualRecharge) {
        this.virtualRecharge = virtualRecharge;
    }

    @Override
    public void onResult(CallbackResult<Boolean> result) {
        virtualRecharge.balanceQuery.orderCreate.dialog.dismiss();
        if (result.isSuccess()) {
            virtualRecharge.balanceQuery.orderCreate.manager.launchRechargeActivity(
                    virtualRecharge.balanceQuery.orderCreate.activity);
        } else {
            virtualRecharge.balanceQuery.orderCreate.manager.onRechargeResult(
                    new CallbackResult<Void>(5, false, result.message()));
        }
    }
}
