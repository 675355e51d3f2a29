/*
 * Caches interstitial adapters by channel plus slot id and builds one the first time a key is
 * asked for. The method is synchronized because concurrent calls on the unsynchronised HashMap
 * could create two adapters for one slot.
 */
package com.elvatix.adunion.interstitial;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.interstitial2.GdtInterstitial;
import com.elvatix.adunion.interstitial2.MobvistaInterstitial;
import com.elvatix.adunion.interstitial2.ToutiaoInterstitial;
import com.elvatix.adunion.strategy.interstitial.adapter.InterstitialAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the network adapter of a waterfall slot ("1" GDT, "3" Mintegral, "5" Toutiao); one object per slot, so
 * its state (cooling time, loaded ad) carries over between loads.
 */
final class InterstitialAdapterFactory {
    private static final InterstitialAdapterFactory instance = new InterstitialAdapterFactory();
    private final Map<String, InterstitialAdapter> platforms = new HashMap<>();

    static InterstitialAdapterFactory getInstance() {
        return instance;
    }

    synchronized InterstitialAdapter create(AdPosition position) {
        // Example: channel "3" with slot "a1" gives the key "3_a1", so each network's slot ids
        // never collide.
        String key = position.platformName + "_" + position.positionId;
        InterstitialAdapter platform = platforms.get(key);
        if (platform == null) {
            if ("1".equals(position.platformName)) {
                platform = new GdtInterstitial();
            } else if ("3".equals(position.platformName)) {
                platform = new MobvistaInterstitial();
            } else if ("5".equals(position.platformName)) {
                platform = new ToutiaoInterstitial();
            } else {
                // An unsupported channel returns null without being stored, so later calls for it
                // also return null.
                return null;
            }
            platforms.put(key, platform);
        }
        return platform;
    }
}
