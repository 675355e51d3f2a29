/*
 * Loads a rewarded video for one ad slot by trying its configured positions in turn, and relays
 * the chosen platform's events to the caller. The public loadAd keeps the activity weakly and
 * installs a fresh dispatcher. The protected loadAd(AdPosition) override builds a platform through
 * RewardVideoFactory and wraps its events, counting failures in the inherited failCount until
 * adCount is reached. showAd then shows through whichever platform was created last.
 */
package com.elvatix.adunion.rewardvideo;

import android.app.Activity;

import com.elvatix.adunion.ads.rewardvideo.api.RewardVideoPlatform;
import com.elvatix.adunion.rewardvideo.platform.RewardVideoDispatcher;
import com.elvatix.adunion.strategy.base.AdStrategy;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.library.util.AdLogger;

import java.lang.ref.WeakReference;

public class RewardVideoLoader extends AdStrategy {

    protected RewardVideoPlatform platform;
    private final static String TAG = "";
    private AdPosition position;
    private RewardVideoDispatcher callback = new RewardVideoDispatcher();
    /**
     * Held weakly so the loader does not keep the activity alive; if it has been collected before
     * a position loads, that position fails.
     */
    private WeakReference<Activity> activityRef;

    public RewardVideoLoader(AdPositionMeta positionMeta) {
        super(positionMeta);
    }

    public void loadAd(Activity activity, OnAuRewardVideoAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        // A new dispatcher per request; the wrapper listener below reads this field when each
        // event fires, so events go to the current dispatcher.
        this.callback = new RewardVideoDispatcher();
        callback.setListener(listener);
        if (meta == null) {
            callback.onVideoAdFailed("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasPositions()) {
            loadPosition(index);
        } else {
            callback.onVideoAdFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadAd(final AdPosition position) {
        this.callback.setPosition(position);
        this.position = position;
        platform = RewardVideoFactory.getInstance().create(position);
        if (platform == null) {
            // With no platform for this position the caller is told only once failedAll() holds;
            // otherwise the method returns without notifying.
            if (failedAll()) {
                callback.onVideoAdFailed(AdErrors.platformNotFound(position.platformName));
            }
            return;
        }
        // The request is reported before the activity check, so it is counted even when the load
        // stops there.
        AdReporter.reportRequest(position, "");
        if (activityRef == null || activityRef.get() == null) {
            callback.onVideoAdFailed("The parameter cannot be null");
            return;
        }
        final Activity activity = activityRef.get();
        platform.loadAd(activity, position, new OnAuRewardVideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                acquire();
                callback.onVideoAdLoaded();
                failCount = 0;
                AdLogger.logLoaded(TAG, position);
            }

            @Override
            public void onVideoAdShow() {
                callback.onVideoAdShow();
            }

            @Override
            public void onVideoAdFailed(String message) {
                release();
                failCount++;
                AdLogger.logFailed(TAG, failCount, index, position, message);
                // 所有广告位都失败后才通知调用方，否则尝试下一个
                if (failCount >= adCount) {
                    callback.onVideoAdFailed(message);
                    failCount = 0;
                } else {
                    advance();
                }
            }

            @Override
            public void onVideoAdClicked() {
                callback.onVideoAdClicked();
            }

            @Override
            public void onVideoAdClosed() {
                release();
                callback.onVideoAdClosed();
            }

            @Override
            public void onVideoAdComplete() {
                callback.onVideoAdComplete();
            }
        });
    }

    public void showAd(Activity activity) {
        // A non-null platform only means one was created; whether an ad is ready is left to the
        // platform's show.
        if (platform != null) {
            platform.show(activity, position);
        } else {
            callback.onVideoAdFailed("AD not ready now!");
        }
    }

    @Override
    protected void onReset() {
        callback.setListener(null);
        if (platform != null) {
            platform.reset();
        }
    }
}
