package com.elvatix.adunion.core.report;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stats.StatsManager;
import com.elvatix.library.util.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reports ad events: a request just before a network SDK is asked, and exposures.
 */
public class AdReporter {
    /**
     * Shared by all event kinds; reset starts the numbering again at 1.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    public static void reportRequest(AdPosition position, String extra) {
        event("request", position, extra);
    }

    public static void reportExposure(AdPosition position, String type) {
        event("exposure", position, type);
    }

    /** Starts a new numbering of events, for a new config. */
    public static void reset() {
        sequence.set(0);
    }

    /**
     * Counts go to StatsManager before logging, so stats hold the event even if the log line is
     * dropped.
     */
    private static void event(String event, AdPosition position, String extra) {
        StatsManager.getInstance().add(event, position);
        LogUtils.log("#" + sequence.incrementAndGet() + " " + event + " " + extra + " " + position);
    }
}
