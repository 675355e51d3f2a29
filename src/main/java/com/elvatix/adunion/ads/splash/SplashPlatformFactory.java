/*
 * Caches splash adapters in a map keyed by channel and slot id, and creates one on the first
 * request for a key. create is synchronized because the HashMap is not thread-safe; without the
 * lock, two threads could each build an adapter for the same slot.
 */
package com.elvatix.adunion.ads.splash;

import com.elvatix.adunion.ads.splash.api.SplashPlatform;
import com.elvatix.adunion.ads.splash.impl.GdtSplashPlatform;
import com.elvatix.adunion.ads.splash.impl.MintegralSplashPlatform;
import com.elvatix.adunion.ads.splash.impl.ToutiaoSplashPlatform;
import com.elvatix.adunion.core.model.AdPosition;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the network adapter of a waterfall slot ("1" GDT, "3" Mintegral, "5" Toutiao); one object per slot, so
 * its state (cooling time, loaded ad) carries over between loads.
 */
final class SplashPlatformFactory {
    private static final SplashPlatformFactory instance = new SplashPlatformFactory();
    private final Map<String, SplashPlatform> platforms = new HashMap<>();

    static SplashPlatformFactory getInstance() {
        return instance;
    }

    synchronized SplashPlatform create(AdPosition position) {
        // Example: platformName "5" with positionId "887" gives the key "5_887"; the same slot id
        // under another channel gets its own adapter.
        String key = position.platformName + "_" + position.positionId;
        SplashPlatform platform = platforms.get(key);
        if (platform == null) {
            if ("1".equals(position.platformName)) {
                platform = new GdtSplashPlatform();
            } else if ("3".equals(position.platformName)) {
                platform = new MintegralSplashPlatform();
            } else if ("5".equals(position.platformName)) {
                platform = new ToutiaoSplashPlatform();
            } else {
                // Unknown channels return null and are not cached, so every call for them checks
                // again and the caller has to handle null.
                return null;
            }
            platforms.put(key, platform);
        }
        return platform;
    }
}
