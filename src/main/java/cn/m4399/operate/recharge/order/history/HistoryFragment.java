/*
 * Reads the order list from RechargeManager's OrderHistory, or uses an empty list when there is no
 * history. The orders are shown in a ListView whose empty view appears when there are none. Each
 * row shows the commodity, or the mark when the commodity is empty, along with the payable amount,
 * the creation time and the status text.
 */
package cn.m4399.operate.recharge.order.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ItemAdapter;
import cn.m4399.operate.ItemHolder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.app.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's paid orders on this device.
 */
public class HistoryFragment extends AbsFullScreenFragment {

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_pay_history_fragment");
    }

    @Override
    protected void initViews() {
        new NavigationBar(findView(ResourceHelper.id("m4399_navigation_bar")))
                .setTitle(Integer.valueOf(ResourceHelper.getStringId("m4399_pay_history_title")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes to the previous page rather than finishing, unlike the
                        // cashier.
                        goBack();
                    }
                });
        OrderHistory history = RechargeManager.getInstance().getOrderHistory();
        // A null history is shown as an empty list, so the page opens even without stored orders.
        List<OrderDbModel> orders = history == null ? new ArrayList<OrderDbModel>() : history.list();
        ListView list = (ListView) findView(ResourceHelper.id("m4399_pay_history_list"));
        // The empty view is set before the adapter, so an empty list shows it at once.
        list.setEmptyView(findView(ResourceHelper.id("m4399_pay_history_empty")));
        list.setAdapter(new ItemAdapter<>(list, orders, OrderHolder.class,
                ResourceHelper.layoutId("m4399_pay_history_item")));
    }

    private static class OrderHolder extends ItemHolder<OrderDbModel> {
        TextView commodity, money, time, status;

        @Override
        protected void initView(View view) {
            commodity = (TextView) view.findViewById(ResourceHelper.id("m4399_pay_history_item_commodity"));
            money = (TextView) view.findViewById(ResourceHelper.id("m4399_pay_history_item_money"));
            time = (TextView) view.findViewById(ResourceHelper.id("m4399_pay_history_item_time"));
            status = (TextView) view.findViewById(ResourceHelper.id("m4399_pay_history_item_status"));
        }

        @Override
        protected void bind(int position, OrderDbModel order) {
            // An empty commodity name falls back to the order's mark.
            commodity.setText(TextUtils.isEmpty(order.commodity) ? order.mark : order.commodity);
            money.setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_money_fmt"), order.payable));
            // createAt holds epoch milliseconds as text, which DateFormat.format shows as
            // year-month-day hour:minute.
            time.setText(DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(order.createAt)));
            // A PayStatus built from the stored status code supplies the string id of the history
            // text.
            status.setText(ResourceHelper.getString(new PayStatus(order.status).historyStatus));
        }
    }
}
