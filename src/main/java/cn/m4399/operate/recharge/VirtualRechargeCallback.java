/*
 * Third link of the recharge callback chain, run after the coupon fetch. On success it asks
 * WhiteListChecker and hands the answer to PayConfirmCallback; on failure it closes the loading
 * dialog and reports code 5 with the message.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;

class VirtualRechargeCallback implements Callback<Void> {
    final BalanceQueryCallback balanceQuery;

    VirtualRechargeCallback(BalanceQueryCallback balanceQuery) {
        this.balanceQuery = balanceQuery;
    }

    @Override
    public void onResult(CallbackResult<Void> result) {
        if (result.isSuccess()) {
            // ---- Check the virtual recharge white list
            balanceQuery.orderCreate.manager.whiteListChecker.checkWhiteList(
                    new PayConfirmCallback(this));
        } else {
            balanceQuery.orderCreate.dialog.dismiss();
            // ---- callback if error occurred
            balanceQuery.orderCreate.manager.onRechargeResult(
                    new CallbackResult<Void>(5, false, result.message()));
        }
    }
}
