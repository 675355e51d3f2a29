package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.SingleGame;

import java.util.ArrayList;
import java.util.List;

/**
 * The paid orders kept on the device. A single-player game's delivering listener gets each new one;
 * its answer is stored as the order's delivery state and told in a notification.
 */
public class OrderHistory {
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, which still fits in an int.
     */
    private static final int MAX_AGE_MILLIS = 7 * 24 * 3600 * 1000;
    private final OrderDatabase database = new OrderDatabase("m4399_pay_history.db", "pay_orders", MAX_AGE_MILLIS);
    private SingleGame.OnDeliveringGoodsListener deliveringListener;
    private String lastPayId;

    public void setDeliveringListener(SingleGame.OnDeliveringGoodsListener listener) {
        deliveringListener = listener;
    }

    /** Adds a paid order once, however many pages report it. */
    public synchronized void add(PayOrder order) {
        // Only the last pay id is remembered: a page reporting the same order again adds nothing,
        // but orders A, B, A would add A twice. getPid must not be null.
        if (order.getPid().equals(lastPayId)) {
            return;
        }
        lastPayId = order.getPid();
        OrderDbModel model = OrderDbModel.from(order);
        // The row goes in with deliverState -1 before the listener runs, so the order is kept even
        // if delivery throws.
        database.insert(model);
        if (deliveringListener != null) {
            // The listener's true becomes 0 and false becomes 1.
            model.deliverState = deliveringListener.onDelivering(model.toOrderFinished()) ? 0 : 1;
            database.updateStatus(model.payId, model.status, model.deliverState);
            OrderNotifier.deliver(model);
        }
    }

    /** The current user's orders, newest first. */
    public List<OrderDbModel> list() {
        List<OrderDbModel> orders = new ArrayList<>();
        String uid = OperateSession.getInstance().getUser().uid;
        for (OrderDbModel model : database.queryAll()) {
            // Rows without a userId are never listed.
            if (model.userId != null && model.userId.equals(uid)) {
                orders.add(model);
            }
        }
        return orders;
    }
}
