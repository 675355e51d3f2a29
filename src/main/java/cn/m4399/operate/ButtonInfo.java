package cn.m4399.operate;

import org.json.JSONObject;

/** A button of an anti-addiction popup: its text, its action and the popup it leads to. */
public class ButtonInfo {
    public String action = "";
    public String text = "";
    public String nextKey = "";

    /**
     * Returns the same object, typed as the subclass passed in. A null json keeps the "" defaults,
     * and missing keys also give "".
     */
    static <T extends ButtonInfo> T parse(T button, JSONObject json) {
        if (json != null) {
            button.action = json.optString("action");
            button.text = json.optString("text");
            button.nextKey = json.optString("next_key");
        }
        return button;
    }

    static ButtonInfo from(JSONObject json) {
        return parse(new ButtonInfo(), json);
    }
}
