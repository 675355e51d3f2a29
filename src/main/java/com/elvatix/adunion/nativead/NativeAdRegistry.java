/*
 * Keeps one native ad adapter per channel and slot id, created on first lookup and reused
 * afterwards. getPlatform is synchronized so two threads cannot both miss the plain HashMap and
 * build separate adapters for one slot.
 */
package com.elvatix.adunion.nativead;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mediation.nativead.platform.NativeAdPlatform;
import com.elvatix.adunion.nativead2.GdtNativeExpressAdapter;
import com.elvatix.adunion.nativead2.MbNativeAdvancedAdapter;
import com.elvatix.adunion.nativead2.TtNativeExpressAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the network adapter of a waterfall slot ("1" GDT, "3" Mintegral, "5" Toutiao); one object per slot, so
 * its state (cooling time, loaded ad) carries over between loads.
 */
final class NativeAdRegistry {
    private static final NativeAdRegistry instance = new NativeAdRegistry();
    private final Map<String, NativeAdPlatform> platforms = new HashMap<>();

    static NativeAdRegistry getInstance() {
        return instance;
    }

    synchronized NativeAdPlatform getPlatform(AdPosition position) {
        // Example: channel "1" with slot "n9" gives the key "1_n9"; the same slot id on channel
        // "5" keys as "5_n9".
        String key = position.platformName + "_" + position.positionId;
        NativeAdPlatform platform = platforms.get(key);
        if (platform == null) {
            if ("1".equals(position.platformName)) {
                platform = new GdtNativeExpressAdapter();
            } else if ("3".equals(position.platformName)) {
                platform = new MbNativeAdvancedAdapter();
            } else if ("5".equals(position.platformName)) {
                platform = new TtNativeExpressAdapter();
            } else {
                // An unsupported channel returns null and is never stored, so every lookup for it
                // returns null again.
                return null;
            }
            platforms.put(key, platform);
        }
        return platform;
    }
}
