/*
 * Adapts MBRewardVideoHandler to the shared rewarded-video callbacks. loadAd checks the SDK class,
 * builds the handler once from the position's placement and position ids, installs a fresh
 * listener and starts a load. The listener maps the SDK events onto callback and starts another
 * load after each close. show asks the handler to play whatever it holds.
 */
package com.elvatix.adunion.rewardvideo.platform;

import android.app.Activity;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.elvatix.adunion.ads.rewardvideo.api.RewardVideoPlatform;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.ThreadUtils;

public class MobRewardVideoAd extends BaseRewardVideoAd implements RewardVideoPlatform {

    private MBRewardVideoHandler handler;

    @Override
    protected void loadAd() {
        if (ClassUtils.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video",
                    AdErrors.classNotFound("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }
        // The handler is kept across loads, so the ids of the first position used stay fixed; only
        // the listener is replaced each time.
        if (handler == null) {
            handler = new MBRewardVideoHandler(context, position.placementId, position.positionId);
        }
        handler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                // Loaded is signalled when the video itself has loaded; onLoadSuccess stays empty.
                callback.onVideoAdLoaded();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String message) {
                callback.onVideoAdFailed(AdErrors.format("Reward Video", message));
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                callback.onVideoAdShow();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // Closed is delivered first, then a posted task reloads the same handler and
                // reports a new request; the handler check runs when the task runs.
                callback.onVideoAdClosed();
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.load();
                            AdReporter.reportRequest(position, "");
                        }
                    }
                });
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String message) {
                callback.onVideoAdFailed(AdErrors.format("Reward Video", message));
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                callback.onVideoAdClicked();
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                // Completion is signalled when the video finishes playing.
                callback.onVideoAdComplete();
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
            }
        });
        handler.load();
    }

    @Override
    public void show(Activity activity, AdPosition data) {
        // The class check repeats here so show fails with a clear message when the SDK is absent,
        // even if loadAd never ran.
        if (ClassUtils.isClassMissing("com.mbridge.msdk.out.MBRewardVideoHandler")) {
            callback.onVideoAdFailed(AdErrors.format("Reward Video",
                    AdErrors.classNotFound("com.mbridge.msdk.out.MBRewardVideoHandler")));
            return;
        }
        // Only the handler's existence is checked; a show that cannot play reaches onShowFail,
        // which reports failure through callback.
        if (ObjectUtils.isNotNull(handler)) {
            handler.show("1");
        } else {
            callback.onVideoAdFailed(AdErrors.format("Reward Video", "AD not ready now!"));
        }
    }
}
