/*
 * Collects string parameters in insertion order; each chained setter stores one key and returns
 * this. report() then sends them as one request to the statistics URL in the session config.
 * Setting a key twice keeps the last value in the key's first position, as LinkedHashMap does. The
 * device id is added under "device" at send time. With no config or an empty URL, report() returns
 * and the parameters are dropped.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.support.network.RequestBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event for the statistics server (the config's statistics url): its name, sent as "action" like
 * the app states, and whatever the caller adds. Nothing is sent while the config has no such url.
 */
public class EventReport {
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Reports an event named by its number; for example, id 7 sends action "7" with no other
     * fields.
     */
    public static void onEvent(int id) {
        new EventReport().event(String.valueOf(id)).report();
    }

    private EventReport put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public EventReport event(String name) {
        return put("action", name);
    }


    public EventReport code(int code) {
        return put("code", String.valueOf(code));
    }

    public EventReport message(String message) {
        return put("message", message);
    }

    public EventReport params(Map<String, String> params) {
        // The whole map is flattened into one "params" value by its toString, such as "{a=1,
        // b=2}", and is not merged in as separate keys.
        return put("params", String.valueOf(params));
    }

    public EventReport url(String url) {
        return put("url", url);
    }

    public EventReport intent(Intent intent) {
        // The intent is stored in its URI form; a null intent stores a null value.
        return put("intent", intent == null ? null : intent.toUri(0));
    }

    public EventReport error(Throwable error) {
        // String.valueOf turns a null error into the text "null".
        return put("error", String.valueOf(error));
    }

    public EventReport source(String source) {
        return put("source", source);
    }

    public EventReport activity(Activity activity) {
        // Stores the activity's simple class name under "source", replacing any source set before;
        // the activity must not be null.
        return source(activity.getClass().getSimpleName());
    }

    public EventReport userAgent(String userAgent) {
        return put("user_agent", userAgent);
    }

    public EventReport value(String value) {
        return put("value", value);
    }

    public EventReport html(String html) {
        return put("html", html);
    }

    public void report() {
        ConfigModel config = OperateSession.getInstance().getConfig();
        if (config == null || TextUtils.isEmpty(config.statistics.url)) {
            return;
        }
        params.put("device", OperateSession.getInstance().getDevice());
        // No result is handed back to the caller of report().
        RequestBuilder.create().url(config.statistics.url).params(params).send();
    }
}
