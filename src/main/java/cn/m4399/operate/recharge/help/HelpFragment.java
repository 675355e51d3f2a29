/*
 * Builds the payment help page from the shared pay config. A navigation bar offers a back button
 * that leaves the page and an extra tool that opens the order history. A list shows each pay
 * channel with its description. The customer phone line opens the dialer when tapped, and a
 * contact line copies its text to the clipboard when tapped. ChannelHolder fills each list row
 * from one PayChannel.
 */
package cn.m4399.operate.recharge.help;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ArrayUtils;
import cn.m4399.operate.ItemAdapter;
import cn.m4399.operate.ItemHolder;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.NavigationBar;

import java.util.List;

public class HelpFragment extends AbsFullScreenFragment {

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_pay_help_fragment");
    }

    @Override
    protected void initViews() {
        new NavigationBar(findView(ResourceHelper.id("m4399_navigation_bar")))
                .setTitle(ResourceHelper.getStringId("m4399_pay_help_fragment_title"))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }).addTools(ResourceHelper.layoutId("m4399_pay_status_fragment_abnormal_tools"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history page is opened with true as the second argument, while the inquiry
                // page swaps in its status page with false.
                showFragment(new HistoryFragment(), true);
            }
        });

        // Each PayChannel in the config's channel list becomes one row, bound by ChannelHolder
        // through the item layout named below.
        List<PayChannel> channels = RechargeManager.getInstance().getPayConfig().getChannels();
        ListView listChannels = (ListView) findView(ResourceHelper.id("m4399_pay_help_channel_list"));
        ItemAdapter<PayChannel> adapter = new ItemAdapter<>(listChannels, channels, ChannelHolder.class,
                ResourceHelper.layoutId("m4399_pay_help_channel_item"));
        listChannels.setAdapter(adapter);

        ((TextView) findView(ResourceHelper.id("m4399_pay_help_tel"))).setText(HelpTel.getFormattedTel());
        // The view shows the number with commas swapped for forwarding text, but a tap passes the
        // raw configured number to the dialer.
        setClickListener(ResourceHelper.id("m4399_pay_help_tel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call for help.
                HelpTel.dial(getActivity());
            }
        });

        // Kept final so the listener can read the view's text at tap time; whatever the view shows
        // then is what gets copied.
        final TextView qqView = (TextView) findView(ResourceHelper.id("m4399_pay_help_qq"));
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy the QQ number.
                ArrayUtils.copyToClipboard(qqView.getText().toString());
                ToastHelper.show(ResourceHelper.getStringId("m4399_ope_copy_qq_success"));
            }
        });
    }

    /**
     * Row holder for the channel list; initView looks up the two text views once, then bind fills
     * them for each PayChannel.
     */
    private static class ChannelHolder extends ItemHolder<PayChannel> {
        TextView nameView;
        TextView contentView;

        @Override
        protected void initView(View contentView) {
            nameView = ((TextView) contentView.findViewById(ResourceHelper.id("m4399_pay_help_item_name")));
            // The parameter has the same name as the field, so this. is needed to store the lookup
            // into the field rather than the local.
            this.contentView = ((TextView) contentView.findViewById(ResourceHelper.id("m4399_rec_help_item_content")));
        }

        @Override
        protected void bind(int idx, PayChannel item) {
            // The row shows the channel's name and desc fields as they are.
            nameView.setText(item.name);
            contentView.setText(item.desc);
        }
    }
}
