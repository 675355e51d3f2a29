/*
 * Holds the state shared while recharging: the pay config from loadConfig, the balance through
 * BalanceQuery, the coupons through CouponManager, the latest order record and the order history.
 * reset clears the config and the latest order and opens a fresh OrderHistory.
 * setDeliveringListener remembers its listener, so each reset attaches it to the new history.
 * isConfigLoaded reports whether a load has succeeded since the last reset.
 */
package cn.m4399.operate.recharge;

import android.database.SQLException;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.ResponseChecker;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.OrderRecord;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What one session of recharges shares: the pay config, the user's balance and coupons, the latest
 * order and the order history.
 */
class RechargeSession {
    private static final String CONFIG_URL = "https://m.api.example/openapiv2/pay-config.html";
    private static final String BALANCE_URL = "https://m.api.example/openapiv2/pay-balance.html";

    /**
     * This is null when opening the history threw SQLException in reset, so readers must check for
     * null.
     */
    OrderHistory orderHistory;
    /**
     * reset replaces this under the session's lock.
     */
    OrderRecord latestOrder = new OrderRecord();
    /**
     * Set only by a successful loadConfig and cleared by reset.
     */
    PayConfig payConfig;
    private final BalanceQuery balanceQuery = new BalanceQuery();
    private final CouponManager couponManager = new CouponManager();
    /**
     * Kept here so that each OrderHistory created by reset gets the same listener.
     */
    private SingleGame.OnDeliveringGoodsListener deliveringListener;

    BalanceQuery balanceQuery() {
        return balanceQuery;
    }

    CouponManager couponManager() {
        return couponManager;
    }

    boolean isConfigLoaded() {
        return payConfig != null;
    }

    /**
     * A failed load leaves the previous config in place. The callback is called either way, with
     * result.data().
     */
    void loadConfig(final Callback<PayConfig> callback) {
        RequestBuilder.create().url(CONFIG_URL)
                .param("state", OperateSession.getInstance().getUser().state)
                .param("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .param("device", OperateSession.getInstance().getDevice())
                .execute(ChannelsConfig.class, new Callback<ChannelsConfig>() {
                    @Override
                    public void onResult(CallbackResult<ChannelsConfig> result) {
                        if (result.isSuccess()) {
                            payConfig = result.data();
                        }
                        callback.onResult(new CallbackResult<PayConfig>(result, result.data()));
                    }
                });
    }

    void reset() {
        // The config is cleared first, so isConfigLoaded reports false until the next successful
        // load.
        payConfig = null;
        synchronized (this) {
            latestOrder = new OrderRecord();
        }
        try {
            // Opening the history may throw SQLException. The history is then null, and the
            // listener waits for the next reset.
            orderHistory = new OrderHistory();
            orderHistory.setDeliveringListener(deliveringListener);
        } catch (SQLException e) {
            orderHistory = null;
        }
    }

    void setDeliveringListener(SingleGame.OnDeliveringGoodsListener listener) {
        deliveringListener = listener;
        // With no history, the listener is only stored and is applied by the next reset that opens
        // one.
        if (orderHistory != null) {
            orderHistory.setDeliveringListener(listener);
        }
    }

    /** The pay config with its channel list, which the "pay.channels" array of the answer holds. */
    private static class ChannelsConfig extends PayConfig {
        @Override
        public void parse(JSONObject json) {
            // The base fields are parsed first, then the channel list is built from
            // "pay.channels".
            super.parse(json);
            List<PayChannel> channels = new ArrayList<>();
            JSONArray array = json.optJSONObject("pay").optJSONArray("channels");
            // A missing channels array leaves the list empty. Each array item becomes one
            // PayChannel, in array order.
            for (int i = 0; array != null && i < array.length(); i++) {
                channels.add(PayChannel.create(array.optJSONObject(i)));
            }
            setChannels(channels);
        }
    }

    /** The user's balance, asked before the cashier opens. */
    static class BalanceQuery {
        private double balance;
        private Callback<Double> pending;

        void query(Callback<Double> callback) {
            // Only one caller waits at a time. A new query replaces the pending callback, so an
            // earlier caller is never answered, and the first answer to arrive goes to the newest
            // callback.
            pending = callback;
            RequestBuilder.create().url(BALANCE_URL)
                    .param("state", OperateSession.getInstance().getUser().state)
                    .param("device", OperateSession.getInstance().getDevice())
                    .execute(Balance.class, new Callback<Balance>() {
                        @Override
                        public void onResult(CallbackResult<Balance> result) {
                            if (result.isSuccess()) {
                                // On failure the last known balance is kept, and that is what gets
                                // reported.
                                balance = result.data().balance;
                            }
                            // The callback is read and then cleared, so it is answered once. A
                            // later answer finds null and only updates balance.
                            Callback<Double> callback = pending;
                            pending = null;
                            if (callback != null) {
                                callback.onResult(new CallbackResult<Double>(result, balance));
                            }
                        }
                    });
        }

        double balance() {
            return balance;
        }

        /** The answer of the query under way is dropped. */
        void cancel() {
            // The request keeps running, and its balance is still stored. Only the callback is
            // dropped.
            pending = null;
        }
    }

    private static class Balance implements ResponseHandler {
        double balance;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // The code argument is not used. Success needs the body's "code" to be 200 and a
            // "result" key.
            return new ResponseChecker().expect(200, "code").requireKeys(new String[]{"result"}).check(json);
        }

        @Override
        public void parse(JSONObject json) {
            // The balance is 0 when "balance" is missing from the result.
            balance = json.optJSONObject("result").optDouble("balance", 0);
        }
    }
}
