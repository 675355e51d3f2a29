package com.elvatix.adunion.core.base;

import android.os.SystemClock;

public abstract class BaseAd {
    private long lastLoadTime = -1;

    /**
     * True while the last load is less than coolingTime seconds ago; otherwise this load starts a new period.
     */
    protected boolean isInCoolingTime(long coolingTime) {
        long now = SystemClock.elapsedRealtime();
        // coolingTime 30 means 30000 ms; -1 marks no load yet. A refused load keeps the old period
        // start.
        if (lastLoadTime >= 0 && now - lastLoadTime < coolingTime * 1000) {
            return true;
        }
        lastLoadTime = now;
        return false;
    }
}
