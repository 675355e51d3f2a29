package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's constants (the SDK can't be had here).
 */
public class TTAdConstant {
    /** The scene a full-screen ad is shown in. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
