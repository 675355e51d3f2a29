/*
 * Hosts the pay result page and refreshes it while an order is still processing. prepare builds
 * the page through StatusFragmentFactory, and getLayoutId and initViews delegate to it, so prepare
 * must run before them. On each resume with status code 2, an order inquiry is polled behind a
 * progress dialog. Its result is written into the shared PayStatus; a success is recorded as the
 * latest channel, latest order and history entry. Once the code is no longer 2, the page is
 * replaced by a PayStatusFragment.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.LatestChannelPrefs;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.inquire.OrderInquiry;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

/**
 * 微信公众号支付状态页
 * 页面恢复时若订单仍在处理中，则查询支付结果
 */
public class WechatMpFragment extends OperateFragment {
    /**
     * Set while an inquiry is in flight, so repeated resumes don't start overlapping polls or
     * stack dialogs.
     */
    private boolean loading;
    private ProgressDialog progressDialog;
    StatusFragment fragment;

    private void handleResult(CallbackResult<Void> result) {
        RechargeManager manager = RechargeManager.getInstance();
        PayOrder current = manager.getCurrentOrder();
        // Overwrites the shared status in place; other pages reading RechargeManager's status see
        // the new code and message.
        manager.getStatus()
                .setCode(result.getCode())
                .setDetails(result.getMessage());
        if (result.getCode() == 0) {
            LatestChannelPrefs.saveLatestChannel(current.channel());
            // 记录最新的订单
            manager.getLatestOrderRecord().save(current);
            // 添加订单到用户历史订单
            if (manager.getOrderHistory() != null) {
                // History may be null, in which case the order is only saved as the latest record.
                manager.getOrderHistory().add(current);
            }
        }
    }

    private void queryStatus() {
        if (loading) {
            return;
        }

        showLoading();

        // 查询订单状态
        PayOrder order = RechargeManager.getInstance().getCurrentOrder();
        // The pid is read when the poll starts; handleResult reads the current order again when
        // the result arrives.
        new OrderInquiry(3, order.getPid(), new Callback<Void>() {
            @Override
            public void onResult(CallbackResult<Void> result) {
                handleResult(result);
                hideLoading();

                // 页面仍在且订单已不在处理中时，展示支付结果
                if (ActivityHelper.isAlive(getActivity()) && result.getCode() != 2) {
                    // Skipped if the activity is gone or the order is still processing; a later
                    // resume retries the inquiry.
                    showFragment(new PayStatusFragment(), false);
                }
            }
        }).poll();
    }

    private void hideLoading() {
        // The flag is cleared before dismissing, so a throwing dismiss can't block later queries.
        loading = false;
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean prepare() {
        fragment = StatusFragmentFactory.createFragment();
        return super.prepare();
    }

    @Override
    protected int getLayoutId() {
        return fragment.code;
    }

    @Override
    protected void initViews() {
        fragment.bindViews((AbsActivity) getActivity(), view);
    }

    @Override
    public void onExit() {
        // Tells RechargeManager the recharge flow is over when this page exits.
        RechargeManager.getInstance().notifyRechargeFinished();
    }

    @Override
    public boolean onBackPressed() {
        // Back finishes the page and reports the event as handled.
        finish();
        return true;
    }

    protected final void showLoading() {
        loading = true;

        // A new dialog is created on each call; the loading guard in queryStatus keeps this to one
        // per inquiry.
        progressDialog = ProgressDialog.create(getActivity(), ResourceHelper.stringId("m4399_pay_status_refreshing"));

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 订单处理中
        if (RechargeManager.getInstance().getStatus().code == 2) {
            queryStatus();
        }
    }
}
