/*
 * Sends one request with the session's state and device. The dialog is shown only when the answer
 * succeeds, its "result" array has items and ActivityHelper.isAlive accepts the session's
 * activity. In that case each array item becomes a VipCoupon in a new pager adapter, and a dialog
 * pages through them. A failure or an empty list shows nothing.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONArray;

/**
 * Fetches the member's VIP coupons and shows them in a pager on the current activity.
 */
public class VipCouponHelper {
    private static final String COUPON_URL = "https://m.sdkapi.example/openapiv2/boxVip-coupon.html";

    public static void fetchVipCoupon() {
        RequestBuilder.create().url(COUPON_URL)
                .param("state", OperateSession.getInstance().getUser().state)
                .param("device", OperateSession.getInstance().getDevice())
                .execute(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(CallbackResult<JsonResponse> result) {
                        // A failed request is handled like an empty list.
                        JSONArray coupons = result.isSuccess() ? result.getData().getJson().optJSONArray("result") : null;
                        // The activity is looked up when the answer arrives, so the dialog goes on
                        // whichever activity the session holds at that moment.
                        Activity activity = OperateSession.getInstance().getActivity();
                        // The dialog is shown only when ActivityHelper.isAlive accepts that
                        // activity.
                        if (coupons == null || coupons.length() == 0 || !ActivityHelper.isAlive(activity)) {
                            return;
                        }
                        VipCouponPagerAdapter adapter = new VipCouponPagerAdapter();
                        for (int i = 0; i < coupons.length(); i++) {
                            // optJSONObject gives null for an item that is not an object, and that
                            // null is passed to the VipCoupon constructor as is.
                            adapter.addCoupon(new VipCouponPagerAdapter.VipCoupon(coupons.optJSONObject(i)));
                        }
                        new CouponsDialog(activity, adapter).show();
                    }
                });
    }

    /**
     * A dialog with the coupon pager, a page indicator bound to that pager and a close button. The
     * adapter is filled before the dialog is built.
     */
    private static class CouponsDialog extends AbsDialog {
        private final VipCouponPagerAdapter adapter;

        CouponsDialog(Activity activity, VipCouponPagerAdapter adapter) {
            super(activity, new AbsDialog.Options()
                    .layout(ResourceHelper.layoutId("m4399_ope_vip_coupon_dialog"))
                    .width(ResourceHelper.dimenId("m4399_operate_vip_new_dialog_width")));
            this.adapter = adapter;
        }

        @Override
        protected void initView() {
            ViewPager pager = findViewById(ResourceHelper.getId("m4399_ope_id_vp_coupons"));
            // The adapter already holds every coupon, since the dialog is created only after the
            // loop.
            pager.setAdapter(adapter);
            ((UnderlinePageIndicator) findViewById(ResourceHelper.getId("m4399_ope_id_indicator"))).setViewPager(pager);
            // The close button only dismisses the dialog. The coupons are not saved anywhere.
            setOnClickListener(ResourceHelper.getId("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
