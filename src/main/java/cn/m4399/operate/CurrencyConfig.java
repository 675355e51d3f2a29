package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The game's currency from the pay config: its name and how many coins one yuan buys.
 */
public class CurrencyConfig {
    public final String name;
    public final int rate;

    public CurrencyConfig(JSONObject payJson) {
        name = payJson.optString("currency_name");
        // Defaults to 1 when absent. With rate 10, one yuan buys 10 coins.
        rate = payJson.optInt("currency_rate", 1);
    }

    @Override
    public String toString() {
        return "CurrencyConfig{name='" + name + "', rate=" + rate + '}';
    }
}
