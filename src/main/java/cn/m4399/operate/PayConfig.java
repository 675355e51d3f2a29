/*
 * Parses the pay section of a config reply into currency, order lifetime and contact fields. The
 * channel list is filled separately through setChannels and searched by id.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

public class PayConfig implements ResponseHandler {

    public CurrencyConfig currency;
    public int orderLifetime;
    List<PayChannel> channels = new ArrayList<PayChannel>();
    public String gameUnion;
    public String customerTel;
    public boolean virtualRechargeSwitch;
    public String virtualRechargeUrl;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // The reply counts as successful only when the checker finds both the result and pay keys.
        return new ResponseChecker().requireKeys(new String[]{"result", "pay"}).check(json);
    }

    public boolean isChannelsEmpty() {
        return this.channels.size() == 0;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("PayConfig {\n").append("\tcurrency=").append(this.currency).append("\n").append("\torderLifetime=").append(this.orderLifetime).append("\n").append("\tbzTestSwitched=").append(this.virtualRechargeSwitch).append("\n").append("\tbzTestUrl=").append(this.virtualRechargeUrl).append("\n").append("\tchannelList=").append(TextUtils.join("\n\t", this.channels)).append("\n").append("\t}").toString();
    }

    @Override
    public void parse(JSONObject json) {
        // Relies on isSuccess having confirmed the pay key.
        JSONObject payJson = json.optJSONObject("pay");
        this.currency = new CurrencyConfig(payJson);
        // Defaults to 48 when the key is absent.
        this.orderLifetime = payJson.optInt("pay_order_lifetime", 48);
        this.gameUnion = payJson.optString("game_union");
        this.customerTel = payJson.optString("customer_tel");
        // Enabled only when the value is exactly 1; a missing value counts as 0.
        this.virtualRechargeSwitch = payJson.optInt("virtual_recharge_switch", 0) == 1;
        this.virtualRechargeUrl = payJson.optString("virtual_recharge_url");
    }

    public void setChannels(List<PayChannel> list) {
        this.channels = list;
    }

    /**
     * Linear search by id that returns the first match, or null when none matches.
     */
    public PayChannel findChannel(String channel) {
        for (PayChannel payChannel : this.channels) {
            if (payChannel.id.equals(channel)) return payChannel;
        }
        return null;
    }

    public List<PayChannel> getChannels() {
        return this.channels;
    }
}
