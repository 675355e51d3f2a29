/*
 * Builds the guest real-name dialog's model from its JSON. Buttons and links come from nested
 * objects, while the texts, warning icon and dim level come from plain keys of the same object.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** The guest real-name dialog. */
public class GuestAuthInfo {
    public ButtonInfo closeButton;
    public Button accountButton;
    public Button resultAccountButton;
    public ButtonInfo commitButton;
    public ButtonInfo destroyTip;
    public String title, warnTip, nameLabel, identifyLabel, nameHint, identifyHint, tip;
    public int warnIcon;
    public LinkInfo foreignLink, ucLink;
    public float dimAmount;

    public static class Button extends ButtonInfo {
        public boolean visible;

        /**
         * Fills the shared button fields through parse and then reads visible, which stays false
         * when the button object is missing (null).
         */
        static Button from(JSONObject json) {
            Button button = parse(new Button(), json);
            button.visible = json != null && json.optBoolean("visible");
            return button;
        }
    }

    /**
     * json must not be null. Absent text keys read as empty strings, and an absent warn_icon reads
     * as 0.
     */
    static GuestAuthInfo from(JSONObject json) {
        GuestAuthInfo info = new GuestAuthInfo();
        info.closeButton = ButtonInfo.from(json.optJSONObject("close_button"));
        info.accountButton = Button.from(json.optJSONObject("account_button"));
        info.resultAccountButton = Button.from(json.optJSONObject("result_account_button"));
        info.commitButton = ButtonInfo.from(json.optJSONObject("commit_button"));
        info.destroyTip = ButtonInfo.from(json.optJSONObject("destroy_tip"));
        info.title = json.optString("title");
        info.warnTip = json.optString("warn_tip");
        info.nameLabel = json.optString("name_label");
        info.identifyLabel = json.optString("identify_label");
        info.nameHint = json.optString("name_hint");
        info.identifyHint = json.optString("identify_hint");
        info.tip = json.optString("tip");
        info.warnIcon = json.optInt("warn_icon");
        info.foreignLink = LinkInfo.from(json.optJSONObject("foreign_link"));
        info.ucLink = LinkInfo.from(json.optJSONObject("uc_link"));
        // The background dim is 0.6 when dim_amount is absent or not a number.
        info.dimAmount = (float) json.optDouble("dim_amount", 0.6);
        return info;
    }
}
