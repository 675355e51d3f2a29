/*
 * Public entry point of the SDK. init records the app id and starts the asynchronous env-then-home
 * config fetch, which ends in the listener's result. getPositionMeta looks up a slot's cached
 * configuration by type and id.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.OnAuInitListener;

public class AdUnionSdk {

    /**
     * SdkContext needs its Context before this call, because the fetch reads the package name and
     * checks files under the app's files directory.
     */
    public static void init(final String appId, OnAuInitListener initListener) {
        SdkContext.setAppId(appId);
        ConfigFetcher.fetchEnvConfig(appId, initListener);
    }

    public static AdPositionMeta getPositionMeta(String type,String posId) {
        return PositionCache.getPositionMeta(type,posId);
    }
}
