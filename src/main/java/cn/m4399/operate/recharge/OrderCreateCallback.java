/*
 * First link of the recharge callback chain, which continues through BalanceQueryCallback,
 * VirtualRechargeCallback and PayConfirmCallback. Its fields hold the manager, order, dialog and
 * activity that the later links read through their back references.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Order;
import cn.m4399.operate.account.AccountHelper;
import cn.m4399.operate.support.app.ProgressDialog;

class OrderCreateCallback implements Callback<Void> {
    final RechargeManager manager;
    final Order order;
    final ProgressDialog dialog;
    final Activity activity;

    OrderCreateCallback(final RechargeManager manager,
                        final Order order,
                        final ProgressDialog dialog,
                        final Activity activity) {
        this.manager = manager;
        this.order = order;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onResult(CallbackResult<Void> result) {
        // Code 0 means the order was created; the dialog stays open for the later steps.
        if (result.code() == 0) {
            // ---- send query balance request
            manager.session.balanceQuery().query(new BalanceQueryCallback(this));
        } else {
            // ---- callback if error occurred
            dialog.dismiss();
            // Errors go to handleCodeError first, then to the manager, which reports only while a
            // recharge is running.
            AccountHelper.handleCodeError(activity, result.code(), result.message());
            manager.onRechargeResult(result);
        }
    }
}
