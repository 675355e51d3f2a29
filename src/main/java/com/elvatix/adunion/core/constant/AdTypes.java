package com.elvatix.adunion.core.constant;

/**
 * The ad types: keys of the config's adInfo, and the type argument of AdUnionSdk.getPositionMeta.
 */
public final class AdTypes {
    public static final String SPLASH = "splash";
    public static final String FULL_SCREEN_VIDEO = "fullScreenVideo";
    public static final String INTERSTITIAL = "interstitial";
    public static final String NATIVE = "native";
    public static final String REWARD_VIDEO = "rewardVideo";

    /**
     * A new array on each call, so a caller may change it without affecting others.
     */
    public static final String[] all() {
        return new String[]{SPLASH, FULL_SCREEN_VIDEO, INTERSTITIAL, NATIVE, REWARD_VIDEO};
    }
}
