/*
 * Runs a splash ad request over the ordered positions of one ad slot, moving from one platform to
 * the next until one shows or every position has failed. load keeps the Activity and container
 * only as weak references and wraps the caller's listener in a SplashListenerProxy. It then starts
 * from the current index. loadAd builds the platform for a position and relays its callbacks,
 * counting failures in the inherited failCount and calling advance to try the next position.
 */
package com.elvatix.adunion.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.ads.splash.api.SplashPlatform;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.strategy.base.AdStrategy;
import com.elvatix.library.util.AdLogger;

import java.lang.ref.WeakReference;

public class SplashLoader extends AdStrategy {
    private static final String logTag = "";
    private SplashListenerProxy splashListener;
    /**
     * Weak references keep this loader from holding the Activity and container alive while the
     * platforms load in turn.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;

    public SplashLoader(AdPositionMeta metaData) {
        super(metaData);
    }

    public void load(Activity activity, ViewGroup adContainer, OnAuSplashAdListener listener) {
        activityRef = new WeakReference<Activity>(activity);
        containerRef = new WeakReference<ViewGroup>(adContainer);

        splashListener = new SplashListenerProxy();
        splashListener.setListener(listener);

        // A null meta means the slot id matched no cached configuration, so no position can be
        // tried.
        if (meta == null) {
            splashListener.onSplashLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }

        if (hasPositions()) {
            loadPosition(index);
        } else {
            splashListener.onSplashLoadFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadAd(AdPosition position) {
        // When no platform can be built for this position, failure is reported only once
        // failedAll() holds; otherwise the method simply returns.
        SplashPlatform splash = SplashPlatformFactory.getInstance().create(position);
        if (splash == null) {
            if (failedAll()) {
                splashListener.onSplashLoadFailed(AdErrors.platformNotFound(position.platformName));
            }
            return;
        }
        AdReporter.reportRequest(position, "");
        // The references may have been cleared by the time a later position is tried, and that
        // ends the request with a failure.
        Activity activity = activityRef != null ? activityRef.get() : null;
        ViewGroup container = containerRef != null ? containerRef.get() : null;

        if (activity == null || container == null) {
            splashListener.onSplashLoadFailed("The parameter cannot be null");
            return;
        }

        splash.loadAd(activity, container,position, new OnAuSplashAdListener() {
            @Override
            public void onSplashExposure() {
                splashListener.onSplashExposure();

                // A successful exposure resets the count, so a later request on this loader starts
                // counting failures from zero.
                failCount = 0;
                AdLogger.logLoaded(logTag, position);
            }

            @Override
            public void onSplashDismissed() {
                splashListener.onSplashDismissed();
            }

            @Override
            public void onSplashLoadFailed(String message) {
                failCount++;
                AdLogger.logFailed(logTag, failCount, index, position, message);
                // For example, with adCount 3 the first two failures call advance, and the third
                // reports the last platform's message and resets failCount to 0.
                if(failCount >= adCount){
                    splashListener.onSplashLoadFailed(message);
                    failCount = 0;
                }else {
                    advance();
                }
            }

            @Override
            public void onSplashClicked() {
                splashListener.onSplashClicked();
            }
        });
    }
}
