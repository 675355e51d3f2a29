/*
 * Forwards the personalised-ads switch to TTAdSdk.setPersonalized, but only when ClassUtils does
 * not report the TTAdSdk class as missing.
 */
package com.elvatix.adunion.ads.personalize.channel;

import com.elvatix.adunion.ads.personalize.api.PersonalizeApi;
import com.elvatix.library.util.ClassUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Channel "5": Toutiao.
 */
public class PersonalizeChannelFive implements PersonalizeApi {

    private PersonalizeChannelFive() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The check comes before TTAdSdk is touched, so an app built without that library never
        // reaches the call.
        if (!ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            TTAdSdk.setPersonalized(enabled);
        }
    }
}
