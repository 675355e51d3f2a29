package com.elvatix.adunion.fullscreen;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.fullscreen.platform.GdtFullScreenAdapter;
import com.elvatix.adunion.fullscreen.platform.ToutiaoFullScreenAdapter;
import com.elvatix.adunion.strategy.fullscreen.adapter.FullScreenAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the network adapter of a waterfall slot ("1" GDT, "5" Toutiao; Mintegral has none); one object per slot, so
 * its state (cooling time, loaded ad) carries over between loads.
 */
final class FullScreenAdapterFactory {
    private static final FullScreenAdapterFactory instance = new FullScreenAdapterFactory();
    private final Map<String, FullScreenAdapter> platforms = new HashMap<>();

    static FullScreenAdapterFactory getInstance() {
        return instance;
    }

    /**
     * synchronized because every caller shares the one HashMap.
     */
    synchronized FullScreenAdapter create(AdPosition position) {
        // Same network and slot always give the same adapter object.
        String key = position.platformName + "_" + position.positionId;
        FullScreenAdapter platform = platforms.get(key);
        if (platform == null) {
            if ("1".equals(position.platformName)) {
                platform = new GdtFullScreenAdapter();
            } else if ("5".equals(position.platformName)) {
                platform = new ToutiaoFullScreenAdapter();
            } else {
                // "3" and unknown channels give null and are not cached, so callers must handle
                // null.
                return null;
            }
            platforms.put(key, platform);
        }
        return platform;
    }
}
