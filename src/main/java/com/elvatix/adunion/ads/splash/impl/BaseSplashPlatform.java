/*
 * Shared front half of every splash platform: loadAd stores the listener and position in a
 * SplashListenerProxy, copies the position, activity and container into protected fields, and then
 * hands off to the subclass's doLoad. Subclasses read those fields, so they must be set before
 * doLoad runs. If the position is still in its cooling time, failure goes straight to the given
 * listener and doLoad is skipped.
 */
package com.elvatix.adunion.ads.splash.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.error.AdErrors;
import com.elvatix.adunion.ads.splash.SplashListenerProxy;
import com.elvatix.adunion.ads.splash.api.SplashPlatform;
import com.elvatix.adunion.core.base.BaseAd;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

public abstract class BaseSplashPlatform extends BaseAd implements SplashPlatform {
    protected AdPosition position;
    protected Activity activity;
    protected ViewGroup container;
    protected SplashListenerProxy listener = new SplashListenerProxy(true);

    @Override
    public void loadAd(Activity activity, ViewGroup container,final AdPosition position, OnAuSplashAdListener adListener) {
        listener.setListener(adListener);
        listener.setPosition(position);
        this.position = position;
        this.activity = activity;
        this.container = container;
        // The cooling-time failure goes to adListener directly, not through the proxy, so it is
        // reported even though no SDK request is made.
        if (isInCoolingTime(position.coolingTime)) {
            adListener.onSplashLoadFailed(AdErrors.coolingTimeError(position.coolingTime));
            return;
        }

        doLoad();
    }

    protected abstract void doLoad();


}
