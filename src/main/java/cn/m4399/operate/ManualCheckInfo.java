/*
 * Reads the manual real-name check dialog from its JSON: two texts and two buttons.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The dialog asking the player to check their real-name state by hand. */
public class ManualCheckInfo {
    public String title = "";
    public String content = "";
    public ButtonInfo closeButton;
    public ButtonInfo actionButton;

    /**
     * json must not be null. A missing title or content becomes an empty string.
     */
    static ManualCheckInfo from(JSONObject json) {
        ManualCheckInfo info = new ManualCheckInfo();
        info.title = json.optString("title");
        info.content = json.optString("content");
        info.closeButton = ButtonInfo.from(json.optJSONObject("close_button"));
        info.actionButton = ButtonInfo.from(json.optJSONObject("action_button"));
        return info;
    }
}
