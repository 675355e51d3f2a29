/*
 * Process-wide event counter keyed by event, channel and slot id; the ConcurrentHashMap lets add
 * run on any thread.
 */
package com.elvatix.adunion.core.stats;

import com.elvatix.adunion.core.model.AdPosition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the reported ad events per network slot since the last config.
 */
public class StatsManager {
    private static final StatsManager instance = new StatsManager();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static StatsManager getInstance() {
        return instance;
    }

    public void add(String event, AdPosition position) {
        // merge adds atomically: the first "request" on channel "1", slot "42" stores 1 under
        // "request:1:42", and the next one raises it to 2.
        counts.merge(event + ":" + position.platformName + ":" + position.positionId, 1, Integer::sum);
    }

    public void clear() {
        counts.clear();
    }
}
