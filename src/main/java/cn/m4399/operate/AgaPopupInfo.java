/*
 * Builds one popup from its JSON; optString turns a missing title or content into an empty string.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The anti-addiction dialog. */
public class AgaPopupInfo {
    public boolean immediate;
    public String title = "";
    public String content = "";
    public LinkInfo link;
    private ButtonInfo positive;
    private ButtonInfo negative;

    static AgaPopupInfo from(JSONObject json) {
        AgaPopupInfo info = new AgaPopupInfo();
        info.immediate = json.optBoolean("immediate");
        info.title = json.optString("title");
        info.content = json.optString("content");
        // The link is null only when the key is absent; a key whose value is not an object reaches
        // LinkInfo.from as null.
        info.link = json.has("link") ? LinkInfo.from(json.optJSONObject("link")) : null;
        // ButtonInfo.from returns a button with empty fields for a missing object, so positive and
        // negative are never null.
        info.positive = ButtonInfo.from(json.optJSONObject("positive"));
        info.negative = ButtonInfo.from(json.optJSONObject("negative"));
        return info;
    }

    public ButtonInfo positiveAction() {
        return positive;
    }

    public ButtonInfo negativeAction() {
        return negative;
    }
}
