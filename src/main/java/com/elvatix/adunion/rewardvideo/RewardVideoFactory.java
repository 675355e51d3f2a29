/*
 * Maps a waterfall slot to one cached reward video adapter, keyed by network code and position id,
 * and builds the adapter the first time that slot is asked for. A network code other than the
 * three known values gets null and is never cached, so every later request for that slot checks
 * again.
 */
package com.elvatix.adunion.rewardvideo;

import com.elvatix.adunion.ads.rewardvideo.api.RewardVideoPlatform;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.rewardvideo.platform.GdtRewardVideoAd;
import com.elvatix.adunion.rewardvideo.platform.MobRewardVideoAd;
import com.elvatix.adunion.rewardvideo.platform.PangleRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the network adapter of a waterfall slot ("1" GDT, "3" Mintegral, "5" Toutiao); one object per slot, so
 * its state (cooling time, loaded ad) carries over between loads.
 */
final class RewardVideoFactory {
    private static final RewardVideoFactory instance = new RewardVideoFactory();
    private final Map<String, RewardVideoPlatform> platforms = new HashMap<>();

    static RewardVideoFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads asking for the same new slot get one adapter; for example, code
     * "1" with position id "42" is stored under "1_42".
     */
    synchronized RewardVideoPlatform create(AdPosition position) {
        String key = position.platformName + "_" + position.positionId;
        RewardVideoPlatform platform = platforms.get(key);
        if (platform == null) {
            if ("1".equals(position.platformName)) {
                platform = new GdtRewardVideoAd();
            } else if ("3".equals(position.platformName)) {
                platform = new MobRewardVideoAd();
            } else if ("5".equals(position.platformName)) {
                platform = new PangleRewardVideoAd();
            } else {
                return null;
            }
            platforms.put(key, platform);
        }
        return platform;
    }
}
