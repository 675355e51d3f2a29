/*
 * Holds the anti-addiction prompt data parsed from an order reply. Limits, tips, detail link,
 * forum id and button labels come from the nested data object, while the countdown, the
 * before-start texts and the transparency come from the top level of the reply.
 */
package cn.m4399.operate.recharge.order.post;

import android.text.TextUtils;

import org.json.JSONObject;

public class AntiAddictionModel {
    /**
     * Default dialog transparency, replaced only when the reply carries a non-empty transparency
     * value.
     */
    public float transparency = 0.6f;
    public String tips;
    public boolean showDetail;
    public String detailUrl;
    public int buttonNum;
    private String oneLimitMoney;
    private String monthLimitMoney;

    public long beforeStart;
    public String beforeStartText;
    public long beforeStartCountdown;
    public String beforeStartTitle;
    public String beforeStartFormat;
    public String beforeStartCountdownTitle;
    public String beforeStartCountdownFormat;

    public int forumsId;
    public String button1Content;
    public String button2Content;

    void parse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Without a data object nothing is read, including the top-level fields, so every field
        // keeps its default.
        if (data == null) {
            return;
        }

        // Missing keys become an empty string or 0 through optString and optInt.
        oneLimitMoney = data.optString("one_limit_money");
        monthLimitMoney = data.optString("month_limit_money");
        tips = data.optString("tips");
        showDetail = data.optInt("is_show_detail") == 1;
        detailUrl = data.optString("detail_url");
        buttonNum = data.optInt("button_num");
        forumsId = data.optInt("forums_id");
        button1Content = data.optString("button1_content");
        // The second label is read only when buttonNum is exactly 2; otherwise it is empty.
        button2Content = buttonNum == 2 ? data.optString("button2_content") : "";

        beforeStart = response.optLong("before_start");
        beforeStartFormat = response.optString("before_start_format");
        beforeStartTitle = response.optString("before_start_title");
        beforeStartCountdownTitle = response.optString("before_start_countdown_title");
        beforeStartCountdownFormat = response.optString("before_start_countdown_format");
        beforeStartCountdown = response.optLong("before_start_countdown");
        beforeStartText = response.optString("before_start_text");

        String transparency = response.optString("transparency");
        if (!TextUtils.isEmpty(transparency)) {
            // A non-numeric string here throws NumberFormatException out of parse.
            this.transparency = Float.parseFloat(transparency);
        }
    }

    @Override
    public String toString() {
        // The before-start fields and transparency are left out of this text.
        return "AddictionModel{" +
                "oneLimitMoney='" + oneLimitMoney + '\'' +
                ", monthLimitMoney='" + monthLimitMoney + '\'' +
                ", tip='" + tips + '\'' +
                ", isShowDetail=" + showDetail +
                ", detailUrl='" + detailUrl + '\'' +
                ", buttonNum=" + buttonNum +
                ", forumsId=" + forumsId +
                ", button1='" + button1Content + '\'' +
                ", button2='" + button2Content + '\'' +
                '}';
    }
}
