/*
 * Picks and fills the result page shown after a recharge. createFragment reads the shared status
 * from RechargeManager: code 0 gets a success page and every other code gets an abnormal page.
 * Each page's constructor stores the layout id that the host inflates, and bindViews, called with
 * the inflated root, fills it in. The abnormal page shows the status icon, subject, details, an
 * optional tip, order info, and help and hotline tools. The success page loads a coupon
 * asynchronously, inflates a coupon layout into a stub if one arrives, and schedules a VIP notice.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ToastHelper;
import cn.m4399.operate.coupon.VipNoticeManager;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.help.HelpFragment;
import cn.m4399.operate.recharge.help.HelpTel;
import cn.m4399.operate.support.app.AbsActivity;

class StatusFragmentFactory {

    static StatusFragment createFragment() {
        // Only code 0 gives the success page; codes 2 and 41 both land on the abnormal page, where
        // code 2 may also show the tip.
        return getRechargeManager().getStatus().code == 0
                ? new SuccessFragment()
                : new AbnormalFragment();
    }

    /**
     * Get the Dependency manager.
     *
     * @return The {@link RechargeManager} instance.
     */
    private static RechargeManager getRechargeManager() {
        return RechargeManager.getInstance();
    }

    private static class AbnormalFragment extends StatusFragment {
        public AbnormalFragment() {
            // The layout depends on the operate center's orientation config, read once at
            // construction.
            code = ResourceHelper.layoutId(OperateCenter.getInstance().getConfig().isPortrait()
                    ? "m4399_pay_status_fragment_abnormal_port"
                    : "m4399_pay_status_fragment_abnormal");
        }

        private void fillOrderInfo(View rootView) {
            PayOrder order = getOrder();
            // Fill pid
            String pid = order.getPid();
            TextView pidView = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_order_pid"));
            // An empty or null pid hides the whole pid row rather than showing a blank value.
            if (!TextUtils.isEmpty(pid)) {
                pidView.setText(pid);
            } else {
                rootView.findViewById(ResourceHelper.id("m4399_pay_pid_container")).setVisibility(View.GONE);
            }
            ((TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_order_commodity")))
                    .setText(order.getCommodity().getName());
        }

        private void bindTools(final AbsActivity activity, View rootView) {
            // 跳转帮助中心
            rootView.findViewById(ResourceHelper.id("m4399_pay_status_tool_help"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.navigateTo(new HelpFragment(), true);
                        }
                    });

            // 拨打客服电话
            TextView serviceTel = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_tool_hotline"));
            // Shows the formatted hotline from HelpTel; a click dials through HelpTel with the
            // activity.
            serviceTel.setText(HelpTel.getFormattedTel());
            serviceTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpTel.dial(activity);
                }
            });
        }

        @Override
        void bindViews(AbsActivity activity, View rootView) {
            // Super runs first so the navigation bar is bound before the page body.
            super.bindViews(activity, rootView);

            fillStatus(rootView);
            fillOrderInfo(rootView);
            bindTools(activity, rootView);
        }

        private void fillStatus(View rootView) {
            PayStatus payStatus = getPayStatus();
            ((ImageView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_iv")))
                    .setImageResource(payStatus.icon);

            TextView subjectView = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_subject"));
            // Subject and details share the status color, so a failure colors both lines.
            subjectView.setTextColor(ResourceHelper.getColor(payStatus.color));
            subjectView.setText(payStatus.subject);

            TextView detailsView = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_details"));
            detailsView.setTextColor(ResourceHelper.getColor(payStatus.color));
            // details is null when no setter was called; TextView shows null as empty text.
            detailsView.setText(getPayStatus().details);

            TextView warmTipView = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_status_warm_tip"));
            // The tip shows only while the code is 2, the row labelled IN_PAYING, and a non-empty
            // tip exists; otherwise the view is hidden explicitly.
            if (getPayStatus().code == 2 && !TextUtils.isEmpty(payStatus.tip)) {
                warmTipView.setVisibility(View.VISIBLE);
                warmTipView.setText(payStatus.tip);
            } else {
                warmTipView.setVisibility(View.GONE);
            }
        }
    }

    private static class SuccessFragment extends StatusFragment {
        public SuccessFragment() {
            // The success layout has no orientation variant.
            code = ResourceHelper.layoutId("m4399_pay_status_fragment_success");
        }

        /**
         * The result arrives later through the callback; the page stays without a coupon if the
         * load fails or returns null.
         */
        private void loadCoupon(final View view) {
            RechargeManager.getInstance().getCouponManager().load(
                    getOrder().getCouponParams(),
                    new Callback<Coupon>() {
                        @Override
                        public void onResult(CallbackResult<Coupon> result) {
                            if (!result.isSuccess()) {
                                return;
                            }
                            Coupon coupon = result.getData();
                            if (coupon != null) {
                                ViewStub viewStub = (ViewStub) view.findViewById(ResourceHelper.id("m4399_pay_status_coupon"));
                                // Type 2 inflates the info-only layout and type 1 the receive
                                // layout with a claim button; any other type leaves the stub
                                // uninflated.
                                if (coupon.type == 2) {
                                    viewStub.setLayoutResource(ResourceHelper.layoutId("m4399_pay_status_coupon_info"));
                                    // Inflation must come before filling, since the coupon text
                                    // views live in the inflated layout; a ViewStub can be
                                    // inflated only once, because inflating replaces it in the
                                    // view tree.
                                    viewStub.inflate();

                                    showCoupon(view, coupon);
                                } else if (coupon.type == 1) {
                                    viewStub.setLayoutResource(ResourceHelper.layoutId("m4399_pay_status_coupon_receive"));
                                    viewStub.inflate();

                                    showCouponReceive(view, coupon);
                                }
                            }
                        }
                    }
            );
        }

        @Override
        void bindViews(AbsActivity activity, View rootView) {
            super.bindViews(activity, rootView);

            loadCoupon(rootView);
            // The coupon load and the VIP notice are started independently; neither waits on the
            // other.
            new VipNoticeManager().scheduleNotice(activity);
        }

        /**
         * Each field is set only if its view exists in the inflated layout; condition and period
         * are formatted into resource templates with the value as the single argument.
         */
        private void showCoupon(View rootView, Coupon data) {
            // Fill headline
            setTextIfPresent(rootView, ResourceHelper.id("m4399_ope_id_tv_tip"), data.headline);
            // Fill the quota
            setTextIfPresent(rootView, ResourceHelper.id("m4399_ope_id_tv_quota"), data.quota);
            // Fill condition
            setTextIfPresent(rootView, ResourceHelper.id("m4399_ope_id_tv_condition"),
                    ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_message_pay_success_condition"),
                            new Object[]{data.condition})
            );
            // Fill period
            setTextIfPresent(rootView, ResourceHelper.id("m4399_ope_coupon_expired"),
                    ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_message_pay_success_period"),
                            new Object[]{data.period})
            );
        }

        private void showCouponReceive(View rootView, final Coupon coupon) {
            // Fill coupon info
            showCoupon(rootView, coupon);
            // Bind click event
            final TextView receiveView = (TextView) rootView.findViewById(ResourceHelper.id("m4399_pay_coupon_receive_tv"));
            // Its only caller runs it for type 1, so in practice the button is always shown.
            receiveView.setVisibility(coupon.type == 1 ? View.VISIBLE : View.GONE);
            receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disable the button while receiving.
                    receiveView.setEnabled(false);

                    coupon.receive(new Callback<JsonResponse>() {
                        @Override
                        public void onResult(CallbackResult<JsonResponse> result) {
                            // Re-enabled only on failure so the user can retry; after a success it
                            // stays disabled, blocking a second claim. The message is toasted
                            // either way.
                            if (result.isFailed()) {
                                receiveView.setEnabled(true);
                            }
                            ToastHelper.show(result.getMessage());
                        }
                    });
                }
            });
        }

        private void setTextIfPresent(View rootView, int viewId, String value) {
            TextView text = (TextView) rootView.findViewById(viewId);
            // A missing view or an empty value leaves the view as the layout defined it; otherwise
            // the view is forced visible, so fields can start hidden in the layout.
            if (TextUtils.isEmpty(value) || text == null) {
                return;
            }
            text.setVisibility(View.VISIBLE);
            text.setText(value);
        }
    }
}
