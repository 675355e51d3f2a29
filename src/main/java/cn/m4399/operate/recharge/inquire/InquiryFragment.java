/*
 * Shows a waiting page while the result of the current order is polled. prepare picks the inquiry
 * rule for the order's channel code and builds an InquiryPoller from the channel timeout and the
 * status inquiry URL. initViews starts a spinner, a countdown text and the first poll. onResult
 * writes the final code and message into the shared PayStatus, then swaps in the status page.
 */
package cn.m4399.operate.recharge.inquire;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ArrayUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.component.progress.ProgressSpinner;

public class InquiryFragment extends AbsFullScreenFragment implements Callback<Void> {
    /**
     * Refresh period of the countdown text; it matches the poller's one-second check, so the shown
     * number tracks the requests left.
     */
    private static final int POLL_INTERVAL_MS = 1000;

    private InquiryPoller inquiry;

    private PayStatus getPayStatus() {
        return RechargeManager.getInstance().getStatus();
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.layoutId("m4399_pay_order_inquiry_fragment");
    }

    @Override
    protected boolean prepare() {
        final PayChannel channel = RechargeManager.getInstance().getCurrentOrder().getChannel();
        final InquiryRule rule = InquiryRuleFactory.createRule(channel.code);

        final String inquiryUrl = getPayStatus().getInquiryUrl();
        if (null != rule && !TextUtils.isEmpty(inquiryUrl)) {
            inquiry = new InquiryPoller(channel.timeout, inquiryUrl, rule, this);
        }

        return null != inquiry;
    }

    @Override
    protected void initViews() {
        // To disable return button.
        findView(ResourceHelper.id("m4399_nav_return")).setVisibility(View.INVISIBLE);

        // The spinner gets its color from resources and 0 as its last argument; it keeps turning
        // until the page is replaced.
        final ImageView progress = (ImageView) findView(ResourceHelper
                .id("m4399_progress_circle"));
        ProgressSpinner.startSpin(progress, ResourceHelper
                .getColor(ResourceHelper.colorId("m4399_color_progress")), 0);

        // Show now, and change per second.
        final TextView inquiryTips = (TextView) findView(ResourceHelper
                .id("m4399_pay_inquiry_tips"));
        // Even with a 0 delay this runs after poll() below, which has already taken one from the
        // countdown. For example, a timeout of 30 first shows 29. The task reposts itself every
        // second while this page is added, so it ends once the status screen replaces it.
        inquiryTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getTimeout is the poller's count of requests left, one taken per poll, so the
                // text drops by one each second.
                inquiryTips.setText(ArrayUtils.format(ResourceHelper.getStringId("m4399_pay_inquiry_tips_fmt"),
                        inquiry.getTimeout()));

                // Once the fragment is no longer added, the task stops reposting itself.
                if (isAdded()) {
                    inquiryTips.postDelayed(this, POLL_INTERVAL_MS);
                }
            }
        }, 0);

        inquiry.poll();
    }

    @Override
    public void onResult(CallbackResult<Void> result) {
        // The poller's final code and message are stored in the shared PayStatus before the status
        // page replaces this one.
        getPayStatus().setCode(result.getCode()).setDetails(result.getMessage());

        showFragment(new PayStatusFragment(), false);
    }

    @Override
    public boolean isDismissable() {
        // Always true, so this page reports itself as dismissable the whole time polling runs.
        return true;
    }
}
