/*
 * Looks up the config's per-network entries by channel key and initialises each network SDK that
 * has both an entry and a class that ClassUtils finds. Networks missing either one are skipped
 * without error. All three init calls share the one context read from SdkContext at the start.
 */
package com.elvatix.adunion.ads.platform;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.LogUtils;
import com.mbridge.msdk.MBridgeSDK;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Map;

/**
 * Starts each ad network's SDK with the app id (and secret) the config gives for it.
 */
public final class PlatformDataStore {

    public static void update(Map<String, PlatformData> platformDatas) {
        Context context = SdkContext.getContext();
        // Keys are channel ids: "1" gives GDTAdSdk.init the app id alone, "3" gives
        // MBridgeSDK.init the id and secret, and "5" gives TTAdSdk.init the id.
        PlatformData gdt = platformDatas.get("1");
        if (gdt != null && !ClassUtils.isClassMissing("com.qq.e.comm.managers.GDTAdSdk")) {
            GDTAdSdk.init(context, gdt.appId);
        }
        PlatformData mintegral = platformDatas.get("3");
        if (mintegral != null && !ClassUtils.isClassMissing("com.mbridge.msdk.MBridgeSDK")) {
            MBridgeSDK.init(context, mintegral.appId, mintegral.secret);
        }
        PlatformData toutiao = platformDatas.get("5");
        if (toutiao != null && !ClassUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            TTAdSdk.init(context, toutiao.appId);
        }
        // Logs every entry in the map, including keys that match no network; PlatformData.toString
        // leaves the secret out of this line.
        LogUtils.log("ad networks started: " + platformDatas.values());
    }
}
