package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in for the Pangle (Toutiao) ad SDK's ad manager (the SDK can't be had here): its ad loader serves a plain-view ad for
 * any code id once the SDK is started.
 */
public class TTAdManager {
    private static final int NO_AD = 20001;

    public TTAdNative createAdNative(Context context) {
        return new AdNative(context);
    }

    private static final class AdNative implements TTAdNative {
        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        private String label(String kind, AdSlot slot) {
            return "Pangle " + kind + " " + TTAdSdk.getAppId() + "/" + slot.codeId;
        }

        private String error(AdSlot slot) {
            return StandInAds.requestError(TTAdSdk.getAppId(), slot.codeId);
        }

        @Override
        public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
            StandInAds.post(() -> {
                String error = error(slot);
                if (error != null) {
                    listener.onError(NO_AD, error);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context, label("splash", slot)));
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
            StandInAds.post(() -> {
                String error = error(slot);
                if (error != null) {
                    listener.onError(NO_AD, error);
                    return;
                }
                // Load and both cached callbacks fire together in one posted task, where Pangle
                // reports the video cached only after its download finishes.
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd(label("full screen video", slot));
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            });
        }

        @Override
        public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
            StandInAds.post(() -> {
                String error = error(slot);
                if (error != null) {
                    listener.onError(NO_AD, error);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                // Gives exactly max(1, adCount) ads, so a count of 0 still yields one; Pangle
                // treats the count as an upper bound and may return fewer.
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(context, slot, label("native", slot)));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }

        @Override
        public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
            StandInAds.post(() -> {
                String error = error(slot);
                if (error != null) {
                    listener.onError(NO_AD, error);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(label("reward video", slot));
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }
    }
}
