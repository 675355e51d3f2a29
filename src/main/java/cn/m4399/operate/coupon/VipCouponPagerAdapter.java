/*
 * Supplies one inflated coupon card per entry to a ViewPager. Coupons are appended with addCoupon,
 * each parsed from JSON by VipCoupon. instantiateItem builds a card on demand and returns the card
 * view itself as the page key, which isViewFromObject matches by identity and destroyItem removes
 * from the container.
 */
package cn.m4399.operate.coupon;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.m4399.operate.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员中心代金券滚动图适配器
 */
public class VipCouponPagerAdapter extends PagerAdapter {

    /**
     * Pages follow insertion order. addCoupon does not call notifyDataSetChanged.
     */
    private final List<VipCouponPagerAdapter.VipCoupon> coupons = new ArrayList<>();

    public void addCoupon(VipCouponPagerAdapter.VipCoupon coupon) {
        coupons.add(coupon);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 移除已销毁的页面
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View rootView = LayoutInflater.from(container.getContext())
                .inflate(ResourceHelper.layoutId("m4399_ope_vip_coupon_adapter"), container, false);
        // The adapter adds the page view to the container itself, and destroyItem removes the same
        // view.
        container.addView(rootView);

        final VipCouponPagerAdapter.VipCoupon coupon = coupons.get(position);

        // 额度
        final TextView quotaView = rootView.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_quota"));
        // 名称
        final TextView nameView = rootView.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_name"));
        // 优惠说明
        final TextView descView = rootView.findViewById(ResourceHelper.id("m4399_ope_id_tv_coupon_desc"));
        // 主副icon
        final TextView iconView = rootView.findViewById(ResourceHelper.id("m4399_ope_new_coupon_icon"));

        quotaView.setText(String.valueOf(coupon.quota));
        // The name is rendered as HTML, while the description is set as plain text.
        nameView.setText(Html.fromHtml(coupon.name));
        descView.setText(coupon.description);

        // icon_type 0, which is also the value when the key is missing, hides the badge. 1 uses
        // the exclusive background, and any other value uses the vip background.
        switch (coupon.iconType) {
            case 0:
                iconView.setVisibility(View.GONE);
                break;

            default:
                iconView.setText(coupon.iconTitle);
                iconView.setBackgroundResource(ResourceHelper
                        .drawableId(coupon.iconType == 1 ?
                                "m4399_ope_coupon_shape_icon_available_exclusive" :
                                "m4399_ope_coupon_shape_icon_available_vip"));
                break;
        }

        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    static class VipCoupon {

        private final String name;
        private final int quota;
        private final String description;
        private final int iconType;
        private final String iconTitle;

        /**
         * Missing keys fall back to empty strings and 0, so a coupon without icon_type shows no
         * badge.
         */
        public VipCoupon(JSONObject couponJson) {
            name = couponJson.optString("name");
            quota = couponJson.optInt("quota");
            description = couponJson.optString("desc");

            iconType = couponJson.optInt("icon_type");
            iconTitle = couponJson.optString("icon_title");
        }

    }

}
