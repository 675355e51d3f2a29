package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a response body: expected int values, required keys, and the payload key whose object the
 * request then hands to {@code ResponseHandler.parse} instead of the whole body.
 */
public class ResponseChecker {
    /**
     * Per thread, so checks running on different threads keep their payloads apart.
     */
    private static final ThreadLocal<JSONObject> PAYLOAD = new ThreadLocal<>();

    private final Map<String, Integer> expected = new LinkedHashMap<>();
    private final List<String> required = new ArrayList<>();
    private String payloadKey;

    public ResponseChecker expect(int value, String key) {
        // A repeated key replaces its expected value.
        expected.put(key, value);
        return this;
    }

    public ResponseChecker requireKeys(String[] keys) {
        for (String key : keys) {
            required.add(key);
        }
        return this;
    }

    public ResponseChecker payloadKey(String key) {
        payloadKey = key;
        return this;
    }

    public boolean check(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Map.Entry<String, Integer> e : expected.entrySet()) {
            // has() comes first because optInt gives 0 for a missing key, which would pass an
            // expected 0.
            if (!json.has(e.getKey()) || json.optInt(e.getKey()) != e.getValue()) {
                return false;
            }
        }
        for (String key : required) {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (json.isNull(key)) {
                return false;
            }
        }
        if (payloadKey != null) {
            if (json.isNull(payloadKey)) {
                return false;
            }
            // A payload that is not an object stores null; this replaces any payload not yet taken
            // on this thread.
            PAYLOAD.set(json.optJSONObject(payloadKey));
        }
        return true;
    }

    /**
     * The payload object the last passed check on this thread named (null if none), cleared as it
     * is taken.
     */
    public static JSONObject takePayload() {
        JSONObject payload = PAYLOAD.get();
        PAYLOAD.remove();
        return payload;
    }
}
