package cn.m4399.operate;

import org.json.JSONObject;

/** The anti-addiction bubble (a banner at the top of the game). */
public class BubbleInfo {
    public String content = "";
    public ButtonInfo button;
    public LinkInfo link;

    static BubbleInfo from(JSONObject json) {
        BubbleInfo info = new BubbleInfo();
        info.content = json.optString("content");
        // The button is never null. The link is parsed even when absent, unlike AgaPopupInfo,
        // which leaves it null.
        info.button = ButtonInfo.from(json.optJSONObject("button"));
        info.link = LinkInfo.from(json.optJSONObject("link"));
        return info;
    }
}
