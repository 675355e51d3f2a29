/*
 * Base for native ad network adapters: load saves the activity, slot and size in protected fields,
 * points the shared listener proxy at the caller's listener and slot, and only then runs the
 * subclass's loadAd, which reads those fields.
 */
package com.elvatix.adunion.nativead2;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.mediation.nativead.listener.NativeAdListenerProxy;
import com.elvatix.adunion.mediation.nativead.platform.NativeAdPlatform;
import com.elvatix.adunion.model.NativeAdSize;

public abstract class NativeAdBaseAdapter implements NativeAdPlatform {
    protected Activity context;
    protected AdPosition position;
    protected NativeAdSize size;
    /**
     * There is one proxy per adapter; each load re-targets it rather than replacing it.
     */
    protected NativeAdListenerProxy listener = new NativeAdListenerProxy();

    @Override
    public void load(Activity activity, AdPosition position, NativeAdSize size, AuNativeAdListener listener) {
        this.context = activity;
        this.position = position;
        this.size = size;
        this.listener.setListener(listener);
        this.listener.setPosition(position);
        loadAd();
    }

    protected abstract void loadAd();
}
