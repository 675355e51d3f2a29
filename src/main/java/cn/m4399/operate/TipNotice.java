package cn.m4399.operate;

import org.json.JSONObject;

/** A prompt popup: shown for timeout seconds (0: until closed), then the popup under nextKey follows. */
public class TipNotice {
    public String message = "";
    public float dimAmount;
    public int timeout;
    public String nextKey = "";

    static TipNotice from(JSONObject json) {
        TipNotice tip = new TipNotice();
        tip.message = json.optString("message");
        // Dims by 0.3 when the key is missing or not a number.
        tip.dimAmount = (float) json.optDouble("dim_amount", 0.3);
        // A missing timeout gives 0, so the tip stays until closed.
        tip.timeout = json.optInt("timeout");
        tip.nextKey = json.optString("next_key");
        return tip;
    }
}
