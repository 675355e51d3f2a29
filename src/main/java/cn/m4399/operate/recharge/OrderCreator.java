/*
 * Posts the order's money, mark, commodity and passthrough with the user's state and uid and the
 * device. Created accepts the answer only when the body's "code" is 200 and "result" is present,
 * then reads result.order_no. On success that number is written into the current order held by
 * RechargeManager, not into the order argument, and the caller gets code 0. On failure the
 * server's result is passed on.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.Order;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import org.json.JSONObject;

/**
 * Creates the order on the server; its order number goes into the current order's params. Code 0
 * means created, any other code is the server's.
 */
class OrderCreator {
    private static final String CREATE_URL = "https://m.api.example/openapiv2/pay-order.html";

    void create(Order order, final Callback<Void> callback) {
        UserInfo user = OperateSession.getInstance().getUser();
        RequestBuilder.create().url(CREATE_URL)
                .param("state", user.state)
                .param("uid", user.uid)
                .param("money", String.valueOf(order.money()))
                .param("mark", order.mark())
                .param("commodity", order.commodity())
                .param("passthrough", order.passthrough())
                .param("device", OperateSession.getInstance().getDevice())
                .execute(Created.class, new Callback<Created>() {
                    @Override
                    public void onResult(CallbackResult<Created> result) {
                        if (result.isSuccess()) {
                            // The order number lands in getCurrentOrder().params, so the current
                            // order must still be the one being created when the answer returns.
                            RechargeManager.getInstance().getCurrentOrder().params.put("order_no", result.data().orderNo);
                            // Code 0 with the server's message tells the caller that creation
                            // succeeded.
                            callback.onResult(new CallbackResult<Void>(0, true, result.message()));
                        } else {
                            // The failing result is wrapped as it came, so its code reaches the
                            // caller.
                            callback.onResult(new CallbackResult<Void>(result));
                        }
                    }
                });
    }

    private static class Created implements ResponseHandler {
        String orderNo;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // The code argument is not used. Only the JSON body's "code" field and the presence of
            // "result" decide success.
            return new ResponseChecker().expect(200, "code").requireKeys(new String[]{"result"}).check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // isSuccess has checked that "result" is present before this runs.
            orderNo = json.optJSONObject("result").optString("order_no");
        }
    }
}
