/*
 * prepare stops when RechargeManager's abortIfBroken reports trouble, otherwise it takes the
 * current order. initViews shows the commodity name and a single-choice list of the config's
 * channels, then selects the order's own channel. Each selection writes the channel and its best
 * coupon into the order and refreshes the amount and coupon texts. Paying shows a spinner and
 * submits the order through OrderSubmitter. It then stores the answer's pid and base_url, and the
 * chosen channel pays. The result decides which page follows.
 */
package cn.m4399.operate.recharge.channel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.ItemAdapter;
import cn.m4399.operate.ItemHolder;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.WechatPayBase;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.inquire.InquiryFragment;
import cn.m4399.operate.recharge.order.post.OrderSubmitter;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.recharge.status.WechatMpFragment;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONObject;

import java.util.List;

/**
 * The cashier: the order's commodity and amount, the pay channels with the chosen one checked, and
 * the coupon that applies. Paying submits the order and hands the server's answer to the channel;
 * its result leads to the status polling or the status page.
 */
public class ChannelFragment extends AbsFullScreenFragment {
    private final RechargeManager manager = RechargeManager.getInstance();
    private PayOrder order;
    private List<PayChannel> channels;
    private ListView channelList;

    @Override
    protected boolean prepare() {
        // Returning false skips super.prepare, and order stays unset.
        if (manager.abortIfBroken(getActivity())) {
            return false;
        }
        // order is the manager's shared current order, so select and submit change it directly.
        order = manager.getCurrentOrder();
        return super.prepare();
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_pay_channel_fragment");
    }

    @Override
    protected void initViews() {
        new NavigationBar(findView(ResourceHelper.id("m4399_navigation_bar")))
                .setTitle(Integer.valueOf(ResourceHelper.getStringId("m4399_pay_channel_title")))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findView(ResourceHelper.id("m4399_pay_channel_commodity"))).setText(order.getCommodity().getName());
        // The same list object feeds the adapter and the click lookup, so a clicked position maps
        // straight to its channel.
        channels = manager.getPayConfig().getChannels();
        channelList = (ListView) findView(ResourceHelper.id("m4399_pay_channel_list"));
        channelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        channelList.setAdapter(new ItemAdapter<>(channelList, channels, ChannelHolder.class,
                ResourceHelper.layoutId("m4399_pay_channel_item")));
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(channels.get(position));
            }
        });
        // The opening selection repeats the order's own channel, which fills the amount and coupon
        // texts before any click.
        select(order.getChannel());
        setClickListener(ResourceHelper.id("m4399_pay_channel_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void select(PayChannel channel) {
        // The channel and then its best coupon are written before the amount is read, so the
        // amount shown fits that pair.
        order.setChannel(channel.id);
        order.setCouponId(manager.getBestCoupon(channel.id));
        // Checks the row of the channel by its index in the shared list.
        channelList.setItemChecked(channels.indexOf(channel), true);
        ((TextView) findView(ResourceHelper.id("m4399_pay_channel_amount")))
                .setText(ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_money_fmt"), order.amount()));
        // With no coupon the "no coupon" text is shown, otherwise the coupon's value goes through
        // its format string.
        Coupon coupon = order.getCoupon();
        ((TextView) findView(ResourceHelper.id("m4399_pay_channel_coupon"))).setText(coupon == null
                ? ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_channel_no_coupon"))
                : ResourceHelper.getString(ResourceHelper.getStringId("m4399_pay_channel_coupon_fmt"), coupon.value));
    }

    private void submit() {
        final FragmentActivity activity = getActivity();
        // The spinner is dismissed in the callback, whatever the answer.
        final ProgressDialog dialog = ProgressDialog.show(activity, ResourceHelper.getStringId("m4399_ope_loading"));
        new OrderSubmitter().submit(activity, order, new Callback<JsonResponse>() {
            @Override
            public void onResult(CallbackResult<JsonResponse> result) {
                dialog.dismiss();
                if (result.isSuccess()) {
                    JSONObject json = result.getData().getJson();
                    // pid and base_url are kept on the order's pay info before the channel pays,
                    // so later pages can read them.
                    order.getPayInfo().pid = json.optString("pid");
                    order.getPayInfo().baseUrl = json.optString("base_url");
                    // The channel gets the server's whole answer. Any status other than 2 goes
                    // straight to the status page.
                    order.getChannel().pay(activity, json, new Callback<PayStatus>() {
                        @Override
                        public void onResult(CallbackResult<PayStatus> status) {
                            // Still processing: ask for the status, WeChat when the user comes back.
                            showFragment(status.getCode() != 2 ? new PayStatusFragment()
                                    : order.getChannel() instanceof WechatPayBase ? new WechatMpFragment()
                                    : new InquiryFragment(), false);
                        }
                    });
                } else if (result.getCode() == 1) {
                    ToastHelper.show(result.getMessage());
                } else if (result.getCode() != OrderSubmitter.CODE_ANTI_ADDICTION) {
                    // The code and message are stored in the manager's status before the status
                    // page is shown, so that page can read them.
                    manager.getStatus().setCode(result.getCode()).setDetails(result.getMessage());
                    showFragment(new PayStatusFragment(), false);
                }
            }
        });
    }

    /**
     * A list row showing the channel's name. The checked state is handled by the ListView's
     * single-choice mode.
     */
    private static class ChannelHolder extends ItemHolder<PayChannel> {
        TextView nameView;

        @Override
        protected void initView(View view) {
            nameView = (TextView) view.findViewById(ResourceHelper.id("m4399_pay_channel_item_name"));
        }

        @Override
        protected void bind(int position, PayChannel channel) {
            nameView.setText(channel.name);
        }
    }
}
