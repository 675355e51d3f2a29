/*
 * Loads a full-screen video ad by trying the configured positions in turn until one platform
 * adapter loads, then shows that ad on request. loadFullScreenVideo keeps the activity weakly and
 * makes a fresh callback for the caller's listener. It then starts the base class's loadPosition,
 * which calls loadAd for the position at index. loadAd picks an adapter from the factory and
 * relays its events to the callback; a load failure moves on through advance, and the shared
 * failCount decides when every position has failed. Call loadFullScreenVideo before showAd,
 * because showAd uses the adapter and position from the latest attempt.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.strategy.fullscreen.adapter.FullScreenAdapter;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.fullscreen.platform.FullScreenCallback;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.strategy.base.AdStrategy;
import com.elvatix.library.util.AdLogger;

import java.lang.ref.WeakReference;

public class FullScreenVideo extends AdStrategy {

    private static final String TAG = "";

    /**
     * Starts set so that showAd and onReset have a callback to call before any load; each load
     * replaces it.
     */
    private FullScreenCallback callback = new FullScreenCallback();

    /**
     * Held weakly so that a pending load does not keep the activity alive; loadAd fails the
     * request if the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    protected FullScreenAdapter platform;

    protected int orientation;

    private AdPosition currentPosition;

    public FullScreenVideo(AdPositionMeta meta) {
        super(meta);
    }

    public void loadFullScreenVideo(Activity activity, int orientation, OnAuFullScreenVideoAdListener listener) {
        activityRef =new WeakReference<>(activity);
        callback = new FullScreenCallback();
        callback.setListener(listener);
        this.orientation = orientation;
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
        callback.setPosition(position);
        currentPosition = position;

        platform = FullScreenAdapterFactory.getInstance().create(position);
        if (platform == null) {
            // failedAll counts this position as failed and either loads the next one or, once all
            // adCount positions have failed, returns true so that a single error is reported.
            if (failedAll()) {
                callback.onVideoAdFailed(AdErrors.platformNotFound(position.platformName));
            }
            return;
        }

        // This failure goes straight to the caller without trying other positions, unlike a
        // missing adapter or a failed load.
        if (activityRef==null||activityRef.get() == null) {
            callback.onVideoAdFailed("The parameter cannot be null");
            return;
        }
        AdReporter.reportRequest(position, "");
        Activity activity = activityRef.get();
        platform.load(activity, position, orientation, new OnAuFullScreenVideoAdListener() {
            @Override
            public void onVideoAdLoaded() {
                callback.onVideoAdLoaded();
                // isBusy reads true from here until the ad fails or closes; it is set only after
                // the caller's loaded callback has run.
                acquire();
                failCount = 0;
                AdLogger.logLoaded(TAG, position);
            }

            @Override
            public void onVideoAdShow() {
                callback.onVideoAdShow();
            }

            @Override
            public void onVideoAdFailed(String msg) {
                release();
                failCount++;
                AdLogger.logFailed(TAG, failCount, index, position, msg);
                // With adCount 3, failures at index 0 and 1 advance to 1 and 2; the third makes
                // failCount 3, so the last message is reported and counting restarts, while index
                // stays at 2 for the next load.
                if (failCount >= adCount) {
                    callback.onVideoAdFailed(msg);
                    failCount = 0;
                } else {
                    advance();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onVideoAdClosed() {
                release();
                callback.onVideoAdClosed();
            }

            @Override
            public void onVideoAdComplete(boolean isSkip) {
                callback.onVideoAdComplete(isSkip);
            }
        });
    }

    public void showAd(Activity activity) {
        if (platform != null) {
            // currentPosition is set by the latest loadAd, so it matches the adapter held in
            // platform.
            platform.showAd(activity, currentPosition);
        } else {
            callback.onVideoAdFailed("AD not ready now!");
        }
    }

    @Override
    protected void onReset() {
        callback.setListener(null);
        if (platform != null) {
            platform.destroy();
        }
    }
}
