/*
 * Holds the last PayOrder passed to save, replacing any earlier one; both methods lock the
 * instance.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.PayOrder;

/**
 * The latest order paid in this session.
 */
public class OrderRecord {
    private PayOrder order;

    public synchronized void save(PayOrder order) {
        this.order = order;
    }

    @Override
    public synchronized String toString() {
        return "OrderRecord{" + order + '}';
    }
}
