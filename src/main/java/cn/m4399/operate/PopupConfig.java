/*
 * Parses the popup section of a reply: token, interval, remaining time, verification state, and
 * one popup of each kind from pop_config. It also reads countdown float popups keyed by moment, an
 * optional offline popup and a map of named other popups. After parsing, the banner, float and
 * dialog popups are also added to that map under their own keys unless the key is already there.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.SparseArray;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

public class PopupConfig implements ResponseHandler {
    public CountdownConfig countdown;
    public ActivityPopup offlinePopup;
    public ActivityPopup banner;
    public FloatPopup floatPopup;
    public DialogPopup dialogPopup;
    public TipPopup tipPopup;
    public NoticePopup noticePopup;
    public Map<String, Object> otherPopups;
    /**
     * Read from time_remaining; 0 when missing.
     */
    public int remainingTime;
    public boolean loginVerified;
    public int interval;
    public String token;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Only the HTTP status decides success; the body is not inspected.
        return code == HttpURLConnection.HTTP_OK;
    }

    @Override
    public void parse(JSONObject json) {
        this.token = json.optString("token");
        this.interval = json.optInt("interval");
        this.remainingTime = json.optInt("time_remaining");
        // Verified only when both verify_status and idcard_status are 1; either one missing counts
        // as 0.
        this.loginVerified = json.optInt("verify_status", 0) == 1
                && json.optInt("idcard_status", 0) == 1;
        JSONArray popArray = json.optJSONArray("pop_config");
        if (popArray != null && popArray.length() > 0) {
            for (int i = 0; i < popArray.length(); i++) {
                JSONObject popJson = popArray.optJSONObject(i);
                if (popJson != null) {
                    // Each type from 1 to 5 fills one field. A later entry of the same type
                    // replaces an earlier one, and other types are ignored.
                    int type = popJson.optInt("type");
                    if (type == 1) {
                        this.banner = new ActivityPopup();
                        this.banner.parse(popJson);
                    } else if (type == 2) {
                        this.floatPopup = new FloatPopup();
                        this.floatPopup.parse(popJson);
                    } else if (type == 3) {
                        this.dialogPopup = new DialogPopup();
                        this.dialogPopup.parse(popJson);
                    } else if (type == 4) {
                        this.tipPopup = new TipPopup();
                        this.tipPopup.parse(popJson);
                    } else if (type == 5) {
                        this.noticePopup = new NoticePopup();
                        this.noticePopup.parse(popJson);
                    }
                }
            }
        }
        JSONArray countdownArray = json.optJSONArray("countdown");
        // The countdown object is created only for a non-empty array, so countdown stays null
        // otherwise.
        if (countdownArray != null && countdownArray.length() > 0) {
            this.countdown = new CountdownConfig();
            this.countdown.parse(countdownArray);
        }
        JSONObject offlineJson = json.optJSONObject("offline");
        // 离线弹窗类型为1时才解析
        if (offlineJson != null && offlineJson.optInt("type") == 1) {
            this.offlinePopup = new ActivityPopup();
            this.offlinePopup.parse(offlineJson);
        }
        JSONObject otherJson = json.optJSONObject("other_popups");
        // The map is created on every parse, even without other_popups, so it is non-null
        // afterwards.
        this.otherPopups = new HashMap<String, Object>();
        if (otherJson != null) {
            Iterator<String> keys = otherJson.keys();
            while (true) {
                if (!keys.hasNext()) {
                    break;
                }
                String next = keys.next();
                JSONObject popupJson = otherJson.optJSONObject(next);
                if (popupJson == null) {
                    return;
                }
                // Type numbers here differ from pop_config: 5 means an activity popup and 1 an
                // image popup, while 2 to 4 match. Other types are not stored.
                int popupType = popupJson.optInt("type");
                if (popupType == 5) {
                    ActivityPopup otherActivityPopup = new ActivityPopup();
                    otherActivityPopup.parse(popupJson);
                    this.otherPopups.put(next, otherActivityPopup);
                } else if (popupType == 1) {
                    ImagePopup imagePopup = new ImagePopup();
                    imagePopup.parse(popupJson);
                    this.otherPopups.put(next, imagePopup);
                } else if (popupType == 2) {
                    FloatPopup otherFloatPopup = new FloatPopup();
                    otherFloatPopup.parse(popupJson);
                    this.otherPopups.put(next, otherFloatPopup);
                } else if (popupType == 3) {
                    DialogPopup otherDialogPopup = new DialogPopup();
                    otherDialogPopup.parse(popupJson);
                    this.otherPopups.put(next, otherDialogPopup);
                } else if (popupType == 4) {
                    TipPopup otherTipPopup = new TipPopup();
                    otherTipPopup.parse(popupJson);
                    this.otherPopups.put(next, otherTipPopup);
                }
            }
        }
        // Entries from other_popups take precedence: the banner is added only when its key is
        // non-empty and not already in the map. Tip and notice popups are not merged.
        if (this.banner != null && !TextUtils.isEmpty(this.banner.key) && !this.otherPopups.containsKey(this.banner.key)) {
            Map<String, Object> popups = this.otherPopups;
            ActivityPopup activityPopup = this.banner;
            popups.put(activityPopup.key, activityPopup);
        }
        // The float and dialog popups follow the same rule as the banner.
        if (this.floatPopup != null && !TextUtils.isEmpty(this.floatPopup.key)
                && !this.otherPopups.containsKey(this.floatPopup.key)) {
            Map<String, Object> popups = this.otherPopups;
            FloatPopup currentFloatPopup = this.floatPopup;
            popups.put(currentFloatPopup.key, currentFloatPopup);
        }
        if (this.dialogPopup != null && !TextUtils.isEmpty(this.dialogPopup.key)
                && !this.otherPopups.containsKey(this.dialogPopup.key)) {
            Map<String, Object> popups = this.otherPopups;
            DialogPopup currentDialogPopup = this.dialogPopup;
            popups.put(currentDialogPopup.key, currentDialogPopup);
        }
    }

    public static class CountdownConfig {
        /**
         * Holds one float popup per moment; a repeated moment appears twice in moments, but only
         * the last popup for it is kept.
         */
        public SparseArray<FloatPopup> popupsByMoment = new SparseArray<FloatPopup>();
        public List<Integer> moments = new ArrayList<Integer>();

        private void parse(JSONArray array) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Only items of type 2 are used, and an item without a moment is stored under -1.
                if (item != null && item.optInt("type") == 2) {
                    int moment = item.optInt("moment", -1);
                    FloatPopup floatPopup = new FloatPopup();
                    floatPopup.parse(item);
                    moments.add(moment);
                    popupsByMoment.put(moment, floatPopup);
                }
            }
        }
    }

    /**
     * One popup of the config, known by its key.
     */
    public static class Popup {
        public String key;

        void parse(JSONObject json) {
            // optString gives the empty string for a missing key, which the merge in parse treats
            // as having no key.
            key = json.optString("key");
        }
    }

    public static class ActivityPopup extends Popup {
    }

    public static class FloatPopup extends Popup {
    }

    public static class DialogPopup extends Popup {
    }

    public static class TipPopup extends Popup {
    }

    public static class NoticePopup extends Popup {
    }

    public static class ImagePopup extends Popup {
    }
}
