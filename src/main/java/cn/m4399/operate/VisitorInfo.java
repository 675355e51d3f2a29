/*
 * Builds the visitor dialog's title, content and two buttons from JSON, with missing strings
 * becoming empty.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The dialog shown to a visitor (an account without real name) with two choices. */
public class VisitorInfo {
    public String title = "";
    public String content = "";
    private ButtonInfo positive;
    private ButtonInfo negative;

    static VisitorInfo from(JSONObject json) {
        VisitorInfo info = new VisitorInfo();
        info.title = json.optString("title");
        info.content = json.optString("content");
        // optJSONObject hands ButtonInfo.from null when the key is absent or not an object.
        info.positive = ButtonInfo.from(json.optJSONObject("positive"));
        info.negative = ButtonInfo.from(json.optJSONObject("negative"));
        return info;
    }

    public CharSequence positiveText() {
        // If from produced no positive button, this throws a NullPointerException.
        return positive.text;
    }

    public CharSequence negativeText() {
        return negative.text;
    }

    public ButtonInfo positiveAction() {
        return positive;
    }

    public ButtonInfo negativeAction() {
        return negative;
    }
}
