/*
 * Loads a native ad by walking the positions of an ad-position meta through the AdStrategy base,
 * using one platform adapter per position. loadNativeAd stores the size, a weak activity reference
 * and a fresh listener proxy, checks the meta and its positions, then starts loading at the
 * current index. loadAd looks up the adapter for a position, reports the request and hands the
 * adapter a listener that forwards every event to the proxy. Failures are counted across
 * positions: each one calls advance until failCount reaches adCount, when the last error goes to
 * the caller. onReset detaches the caller's listener and destroys the current adapter.
 */
package com.elvatix.adunion.nativead;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.adunion.mediation.nativead.platform.NativeAdPlatform;
import com.elvatix.adunion.mediation.nativead.listener.NativeAdListenerProxy;
import com.elvatix.adunion.strategy.base.AdStrategy;
import com.elvatix.library.util.AdLogger;

import java.lang.ref.WeakReference;

public class NativeAdLoader extends AdStrategy {

    private static final String TAG = "";
    /**
     * Forwards the ad callbacks to the caller's listener
     */
    private NativeAdListenerProxy listenerProxy;

    /**
     * The activity the ad is loaded in
     */
    private WeakReference<Activity> activityRef;

    private NativeAdSize adSize;

    /**
     * The platform adapter of the current position.
     */
    private NativeAdPlatform platformAdapter;


    public NativeAdLoader(AdPositionMeta meta) {
        super(meta);
    }

    /**
     * Loads a native ad of the given size, after checking the parameters.
     */
    public void loadNativeAd(Activity context, NativeAdSize adSize, AuNativeAdListener listener) {
        this.adSize = adSize;
        activityRef = new WeakReference<>(context);
        // A new proxy on each call; the adapter listeners built in loadAd read this field, so
        // their events go to the latest proxy.
        listenerProxy = new NativeAdListenerProxy();
        //set the native listener.
        listenerProxy.setListener(listener);

        if (meta == null) {
            listenerProxy.onNativeAdError("Can not load ad,please check the posId is correct");
            return;
        }

        if (!hasPositions()) {
            listenerProxy.onNativeAdError("Not found the target ad platform");
            return;
        }
        loadPosition(index);
    }

    /**
     * Loads the ad through the platform adapter of the position;
     * on failure the next position is tried.
     *
     * @param position ad parameter.
     */
    @Override
    protected void loadAd(AdPosition position) {

        //init the listenerProxy info
        listenerProxy.setPosition(position);

        platformAdapter = NativeAdRegistry.getInstance().getPlatform(position);
        Log.i(TAG, "load ad className =" + position + ", api =" + platformAdapter);
        // A position with no registered adapter is not loaded, and the platform-not-found error
        // reaches the caller only when failedAll returns true.
        if (platformAdapter == null) {
            //no adapter for the platform
            if (failedAll()) {
                listenerProxy.onNativeAdError(AdErrors.platformNotFound(position.platformName));
            }
            return;
        }
        //report the load request
        AdReporter.reportRequest(position, "");
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();

            platformAdapter.load(activity, position, adSize, new AuNativeAdListener() {
                @Override
                public void onNativeAdLoaded(View adView) {

                    listenerProxy.onNativeAdLoaded(adView);
                    // Success resets the shared failure count so that a later round starts from
                    // zero.
                    failCount = 0;
                    AdLogger.logLoaded(TAG, position);
                }

                @Override
                public void onNativeAdError(String errorMessage) {
                    failCount++;
                    AdLogger.logFailed(TAG, failCount, index, position, errorMessage);
                    // Example with adCount 3: the first two errors each call advance, and the
                    // third sends its message to the caller and resets failCount to 0.
                    if (failCount >= adCount) {
                        listenerProxy.onNativeAdError(errorMessage);
                        failCount = 0;
                    } else {
                        advance();
                    }
                }

                @Override
                public void onNativeAdExposure() {
                    listenerProxy.onNativeAdExposure();
                }

                @Override
                public void onNativeAdClicked() {
                    listenerProxy.onNativeAdClicked();
                }

                @Override
                public void onNativeAdClosed() {
                    listenerProxy.onNativeAdClosed();
                }
            });

        } else {
            // Sent when the activity was garbage-collected or never stored; the failure count is
            // not changed here.
            listenerProxy.onNativeAdError("The parameter cannot be null");
        }

    }

    @Override
    protected void onReset() {
        listenerProxy.setListener(null);
        if (platformAdapter != null) {
            platformAdapter.destroy();
        }
    }

}
