/*
 * Holds what the status pages share: a layout id in code that each subclass sets in its
 * constructor, a navigation bar with a back button and an order history tool, and accessors that
 * read the status and order from the RechargeManager singleton on every call. Subclasses override
 * bindViews and call super first, so the bar is bound before their own views.
 */
package cn.m4399.operate.recharge.status;

import android.view.View;

import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.NavigationBar;

abstract class StatusFragment {
    /**
     * Layout resource id, not a payment status code; the hosting fragment returns it as its
     * layout.
     */
    int code;

    private void bindTopBar(final AbsActivity activity, View rootView) {
        // Title, back action and history tool are set in one chain on a bar that wraps the
        // inflated root view.
        new NavigationBar(rootView)
                .setTitle(Integer.valueOf(ResourceHelper.stringId("m4399_pay_status")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back is delegated to the activity, so the activity's own back handling
                        // decides what closes.
                        activity.onBackPressed();
                    }
                })
                // 订单历史记录
                .addTools(ResourceHelper.layoutId("m4399_pay_status_fragment_abnormal_tools"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tools layout is added to the bar, and a click on it opens
                                // the order history page.
                                activity.navigateTo(new HistoryFragment(), true);
                            }
                        });
    }

    void bindViews(AbsActivity activity, View rootView) {
        bindTopBar(activity, rootView);
    }

    protected final PayStatus getPayStatus() {
        return getRechargeManager().getStatus();
    }

    /**
     * Get current order
     *
     * @return The current order.
     */
    protected final PayOrder getOrder() {
        return getRechargeManager().getCurrentOrder();
    }

    /**
     * Get the Dependency manager.
     *
     * @return The {@link RechargeManager} instance.
     */
    private static RechargeManager getRechargeManager() {
        return RechargeManager.getInstance();
    }
}
