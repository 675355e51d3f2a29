/*
 * Turns an anti-addiction heartbeat answer into popup models. isSuccess only checks that a result
 * object is present. parse reads that object and maps each named popup key to its model class
 * through popup, which gives null for an absent object or an unknown type. Extras name their own
 * type, so any model popup knows can appear under any key.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.m4399.operate.support.network.ResponseHandler;

/**
 * The "result" of an anti-addiction heartbeat answer: the token and interval of the next beat, the
 * popups to show now, the popups buttons lead to (extras, by key) and a delayed prompt.
 */
public class HeartbeatResult implements ResponseHandler {
    /**
     * Stays empty until parse runs.
     */
    public String token = "";
    public int interval;
    public boolean suppressDialog;
    public AgaPopupInfo dialog;
    public GuestAuthInfo authDialog;
    public ManualCheckInfo checkDialog;
    public TipNotice tip;
    public BubbleInfo bubble;
    /**
     * parse only adds to this map and never clears it, so parsing twice with one instance keeps
     * the earlier keys.
     */
    public Map<String, Object> extras = new HashMap<>();
    public TipNotice delayedDialog;
    public String delayedAction;
    public long delay;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        // Accepts both a wrapped answer and a bare result object.
        JSONObject result = json.has("result") ? json.optJSONObject("result") : json;
        token = result.optString("token");
        interval = result.optInt("interval");
        suppressDialog = result.optBoolean("suppress_dialog");
        dialog = (AgaPopupInfo) popup(result.optJSONObject("dialog"), "aga");
        authDialog = (GuestAuthInfo) popup(result.optJSONObject("auth_dialog"), "auth");
        checkDialog = (ManualCheckInfo) popup(result.optJSONObject("check_dialog"), "check");
        tip = (TipNotice) popup(result.optJSONObject("tip"), "tip");
        bubble = (BubbleInfo) popup(result.optJSONObject("bubble"), "bubble");
        JSONObject more = result.optJSONObject("extras");
        if (more != null) {
            for (Iterator<String> keys = more.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject item = more.optJSONObject(key);
                // Each extra names its model in its type field; for example, {"type":"visitor"}
                // gives a VisitorInfo. Entries that are not objects or have an unknown type are
                // left out.
                Object popup = item == null ? null : popup(item, item.optString("type"));
                if (popup != null) {
                    extras.put(key, popup);
                }
            }
        }
        delayedDialog = (TipNotice) popup(result.optJSONObject("delayed_dialog"), "tip");
        // Null rather than empty when the key is absent, so callers can tell "no action" apart
        // from an empty one.
        delayedAction = result.has("delayed_action") ? result.optString("delayed_action") : null;
        delay = result.optLong("delay");
    }

    private static Object popup(JSONObject json, String type) {
        if (json == null) {
            return null;
        }
        switch (type) {
            case "aga":
                return AgaPopupInfo.from(json);
            case "auth":
                return GuestAuthInfo.from(json);
            case "check":
                return ManualCheckInfo.from(json);
            case "tip":
                return TipNotice.from(json);
            case "bubble":
                return BubbleInfo.from(json);
            case "visitor":
                return VisitorInfo.from(json);
            default:
                return null;
        }
    }
}
