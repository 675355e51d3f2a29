package cn.m4399.operate.recharge.status;

import cn.m4399.operate.PayOrder;
import cn.m4399.operate.recharge.LatestChannelPrefs;
import cn.m4399.operate.recharge.RechargeManager;

/**
 * The status page for the recharge's status at the time it opens. A paid order is remembered as the
 * latest one and added to the history, whichever page found it paid.
 */
public class PayStatusFragment extends WechatMpFragment {

    @Override
    protected boolean prepare() {
        RechargeManager manager = RechargeManager.getInstance();
        PayOrder order = manager.getCurrentOrder();
        // A status code of 0 with a current order is the paid case; any other status records
        // nothing.
        if (manager.getStatus().code == 0 && order != null) {
            LatestChannelPrefs.saveLatestChannel(order.channel());
            manager.getLatestOrderRecord().save(order);
            // Without an order history the order is only remembered as the latest. Reopening the
            // page adds nothing twice, since add skips a repeated pay id.
            if (manager.getOrderHistory() != null) {
                manager.getOrderHistory().add(order);
            }
        }
        return super.prepare();
    }
}
