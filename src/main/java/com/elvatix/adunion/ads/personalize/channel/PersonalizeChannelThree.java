/*
 * Forwards the personalised-ads switch to MBridgeSDK.setPersonalized, but only when ClassUtils
 * does not report the MBridgeSDK class as missing.
 */
package com.elvatix.adunion.ads.personalize.channel;

import com.elvatix.adunion.ads.personalize.api.PersonalizeApi;
import com.elvatix.library.util.ClassUtils;
import com.mbridge.msdk.MBridgeSDK;

/**
 * Channel "3": Mintegral.
 */
public class PersonalizeChannelThree implements PersonalizeApi {

    private PersonalizeChannelThree() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The check comes before MBridgeSDK is touched, so an app built without that library never
        // reaches the call.
        if (!ClassUtils.isClassMissing("com.mbridge.msdk.MBridgeSDK")) {
            MBridgeSDK.setPersonalized(enabled);
        }
    }
}
