/*
 * request() adds the user's state and the device to every call. Reply accepts any answer whose
 * body code is 200 and keeps the whole JSON. fetch replaces the stored coupons for an amount, and
 * filter picks from them. load asks for the coupon offered after a payment with the caller's
 * params. returnCoupon sends its request and ignores the answer.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Filter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's coupons for the order under way, and the coupon offered after a payment.
 */
public class CouponManager {
    private static final String LIST_URL = "https://m.api.example/openapiv2/pay-coupons.html";
    private static final String OFFER_URL = "https://m.api.example/openapiv2/pay-couponOffer.html";
    private static final String RETURN_URL = "https://m.api.example/openapiv2/pay-couponReturn.html";

    /**
     * Only fetch changes this list, and filter only reads it.
     */
    private final List<Coupon> coupons = new ArrayList<>();

    private static RequestBuilder request(String url) {
        return RequestBuilder.create().url(url)
                .param("state", OperateSession.getInstance().getUser().state)
                .param("device", OperateSession.getInstance().getDevice());
    }

    public void fetch(int money, final Callback<Void> callback) {
        request(LIST_URL).param("money", String.valueOf(money)).execute(Reply.class, new Callback<Reply>() {
            @Override
            public void onResult(CallbackResult<Reply> result) {
                // The list is cleared even when the fetch fails, so a failure leaves no coupons
                // rather than the old ones.
                coupons.clear();
                // A missing "result" array is handled as an empty list.
                JSONArray array = result.isSuccess() ? result.data().json.optJSONArray("result") : null;
                for (int i = 0; array != null && i < array.length(); i++) {
                    coupons.add(new Coupon(array.optJSONObject(i)));
                }
                // The result carries no data. Callers read the coupons afterwards through filter.
                callback.onResult(new CallbackResult<Void>(result));
            }
        });
    }

    /**
     * Returns a new list on each call, empty when nothing is accepted. Changing it leaves the
     * stored coupons alone.
     */
    public List<Coupon> filter(Filter<Coupon> filter) {
        List<Coupon> accepted = new ArrayList<>();
        for (Coupon coupon : coupons) {
            if (filter.accept(coupon)) {
                accepted.add(coupon);
            }
        }
        return accepted;
    }

    /** The coupon offered for a paid order, or null data when there is none. */
    public void load(Map<String, String> params, final Callback<Coupon> callback) {
        // The caller's params are added on top of the state and device.
        request(OFFER_URL).params(params).execute(Reply.class, new Callback<Reply>() {
            @Override
            public void onResult(CallbackResult<Reply> result) {
                // A missing or non-object "result" gives null data even on success, which means no
                // coupon is offered.
                JSONObject offer = result.isSuccess() ? result.data().json.optJSONObject("result") : null;
                callback.onResult(new CallbackResult<Coupon>(result, offer == null ? null : new Coupon(offer)));
            }
        });
    }

    /** Gives back a coupon held for an order that was not paid. */
    public void returnCoupon(String couponId, String orderNo, int amount) {
        request(RETURN_URL).param("coupon_id", couponId).param("order_no", orderNo)
                .param("amount", String.valueOf(amount))
                .execute(Reply.class, new Callback<Reply>() {
                    @Override
                    public void onResult(CallbackResult<Reply> result) {
                    }
                });
    }

    private static class Reply implements ResponseHandler {
        JSONObject json;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Only the body's "code" is checked, with no required keys, and parse keeps the whole
            // body for each caller to read.
            return new ResponseChecker().expect(200, "code").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            this.json = json;
        }
    }
}
