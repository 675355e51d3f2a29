/*
 * Runs the interstitial ad flow by trying the configured positions in turn until one adapter
 * loads, using the same shared index and failCount rules as FullScreenVideo. loadInterstitial
 * keeps the activity weakly, makes a fresh callback for the listener and starts loading at the
 * current index. loadAd then chooses an adapter from the factory and relays its load, click and
 * close events. showInterstitial tells the most recently chosen adapter to show and takes no
 * activity of its own.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.strategy.interstitial.adapter.InterstitialAdapter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.interstitial2.InterstitialCallback;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.adunion.strategy.base.AdStrategy;
import com.elvatix.library.util.AdLogger;

import java.lang.ref.WeakReference;

/**
 * Description：打开插屏的入口
 */
public class InterstitialStrategy extends AdStrategy {

    private static final String TAG = "";

    private InterstitialCallback callback = new InterstitialCallback();

    private WeakReference<Activity> activityRef;

    /**
     * Package-private and replaced on each attempt; showInterstitial and onReset act on whichever
     * adapter was created last.
     */
    InterstitialAdapter adapter;

    public InterstitialStrategy(AdPositionMeta meta) {
        super(meta);
    }

    public void loadInterstitial(Activity activity, OnAuInterstitialAdListener listener) {
        activityRef = new WeakReference<>(activity);
        callback = new InterstitialCallback();
        callback.setListener(listener);

        if (meta == null) {
            callback.onInterstitialLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasPositions()) {
            loadPosition(index);
        } else {
            callback.onInterstitialLoadFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadAd(final AdPosition position) {
        callback.setPosition(position);

        adapter = InterstitialAdapterFactory.getInstance().create(position);
        if (adapter == null) {
            if (failedAll()) {
                callback.onInterstitialLoadFailed(AdErrors.platformNotFound(position.platformName));
            }
            return;
        }


        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        // A missing or collected activity ends the request at once, without moving to another
        // position.
        if (activity == null) {
            callback.onInterstitialLoadFailed("The parameter cannot be null");
            return;
        }
        adapter.load(activity, position, new OnAuInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                // The strategy is marked busy before the callback runs, so isBusy already reads
                // true inside the caller's loaded handler.
                acquire();
                callback.onInterstitialLoaded();
                failCount = 0;
                AdLogger.logLoaded(TAG, position);
            }

            @Override
            public void onInterstitialLoadFailed(String msg) {
                release();
                failCount++;
                AdLogger.logFailed(TAG, failCount, index, position, msg);
                // Once failCount reaches adCount, for example at the second failure with two
                // positions, the last message goes to the caller and counting restarts; before
                // that, the next position loads.
                if (failCount >= adCount) {
                    callback.onInterstitialLoadFailed(msg);
                    failCount = 0;
                } else {
                    advance();
                }

            }

            @Override
            public void onInterstitialClicked() {
                callback.onInterstitialClicked();
            }

            @Override
            public void onInterstitialClosed() {
                // Closing frees the strategy, so isBusy reads false again.
                release();
                callback.onInterstitialClosed();

            }
        });
    }

    public void showInterstitial() {
        if (adapter != null) {
            adapter.show();
        } else {
            // With no adapter yet, the show request is reported as a load failure.
            callback.onInterstitialLoadFailed("AD not ready now!");
        }
    }

    @Override
    public void onReset() {
        callback.setListener(null);
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
