package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

/**
 * A coupon: worth value yuan on orders of at least cost yuan until expireTime (seconds), for the
 * channels listed (comma separated, empty for all). An offered coupon (type 1 to receive, 2 to
 * show) also carries its texts.
 */
public class Coupon {
    private static final String RECEIVE_URL = "https://m.api.example/openapiv2/pay-couponReceive.html";

    public final String id;
    public final int value;
    public final int cost;
    public final long expireTime;
    public final String channels;
    public final int type;
    public final String headline;
    public final String quota;
    public final String condition;
    public final String period;

    /**
     * Missing fields read as 0 or as an empty string, so a missing channels field reads as empty.
     */
    public Coupon(JSONObject json) {
        id = json.optString("id");
        value = json.optInt("value");
        cost = json.optInt("cost");
        expireTime = json.optLong("expire_time");
        channels = json.optString("channels");
        type = json.optInt("type");
        headline = json.optString("headline");
        quota = json.optString("quota");
        condition = json.optString("condition");
        period = json.optString("period");
    }

    /**
     * Asks the server to give this coupon, by id, to the user. The answer goes straight to the
     * caller's callback.
     */
    public void receive(Callback<JsonResponse> callback) {
        RequestBuilder.create().url(RECEIVE_URL)
                .param("state", OperateSession.getInstance().getUser().state)
                .param("id", id)
                .execute(JsonResponse.class, callback);
    }

    @Override
    public String toString() {
        // Leaves out the channels and the offer texts.
        return "Coupon{id='" + id + "', value=" + value + ", cost=" + cost + ", expireTime=" + expireTime + '}';
    }
}
