/*
 * Keeps the coupon list page's countdowns in preferences as the text "since|json", where since is
 * a millisecond timestamp. The map is loaded on the first read. Every later getDelays call takes
 * the whole seconds passed since then off each entry and drops the entries that reach zero.
 * refresh stores the aged map together with its advanced timestamp.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The coupon list page's countdowns ("uid-couponId": seconds left), kept across pages and launches.
 * Each read ages them to now and drops the ended ones.
 */
public class DelayedCouponManager {
    private static final String KEY_DELAYS = "DelayedCouponManager.KEY_DELAYS";
    private JSONObject delays;
    private long since;

    public JSONObject getDelays() {
        if (delays == null) {
            String saved = PrefsHelper.getString(KEY_DELAYS, "");
            int split = saved.indexOf('|');
            try {
                // With no '|' after the first character, as when nothing is saved yet, the
                // countdowns start empty from now. A bad number or bad JSON falls back the same
                // way through the catch.
                since = split > 0 ? Long.parseLong(saved.substring(0, split)) : System.currentTimeMillis();
                delays = split > 0 ? new JSONObject(saved.substring(split + 1)) : new JSONObject();
            } catch (NumberFormatException | JSONException e) {
                since = System.currentTimeMillis();
                delays = new JSONObject();
            }
        }
        // Only whole seconds are taken off, and since moves by exactly those seconds, so the
        // fraction carries over. For example, after 2.7 s each entry loses 2 and since ends 0.7 s
        // behind now.
        int passed = (int) ((System.currentTimeMillis() - since) / 1000);
        since += passed * 1000L;
        // Keys are copied first because entries are removed in the loop, and removing them while
        // walking delays.keys() would change the map under its iterator.
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = delays.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String key : keys) {
            // optInt gives 0 for a value that is not a number, so such an entry is removed.
            int left = delays.optInt(key) - passed;
            if (left > 0) {
                try {
                    delays.put(key, left);
                } catch (JSONException ignored) {
                }
            } else {
                delays.remove(key);
            }
        }
        return delays;
    }

    /** Saves the countdowns as they stand now. */
    public void refresh() {
        // getDelays ages the map before it is saved, so the stored timestamp matches the stored
        // seconds.
        PrefsHelper.putString(KEY_DELAYS, since + "|" + getDelays());
    }
}
