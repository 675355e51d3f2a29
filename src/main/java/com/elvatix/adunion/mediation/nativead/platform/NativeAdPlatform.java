/*
 * Contract for one network's native ad adapter: load fetches an ad of the given size for a slot
 * and reports through the listener; destroy ends it.
 */
package com.elvatix.adunion.mediation.nativead.platform;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

public interface NativeAdPlatform {

    void load(Activity activity, AdPosition position, NativeAdSize size, AuNativeAdListener listener);

    void destroy();
}
