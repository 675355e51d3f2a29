/*
 * Forwards the personalised-ads switch to GDTAdSdk.setPersonalized, but only when ClassUtils does
 * not report the GDTAdSdk class as missing.
 */
package com.elvatix.adunion.ads.personalize.channel;

import com.elvatix.adunion.ads.personalize.api.PersonalizeApi;
import com.elvatix.library.util.ClassUtils;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Channel "1": GDT.
 */
public class PersonalizeChannelOne implements PersonalizeApi {

    private PersonalizeChannelOne() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The check comes before GDTAdSdk is touched, so an app built without that library never
        // reaches the call.
        if (!ClassUtils.isClassMissing("com.qq.e.comm.managers.GDTAdSdk")) {
            GDTAdSdk.setPersonalized(enabled);
        }
    }
}
