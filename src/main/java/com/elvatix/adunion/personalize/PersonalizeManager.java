/*
 * Switches ad personalization on or off for every registered channel. A static table maps channel
 * ids to implementation classes; setPersonalizeEnabled walks that table, builds any missing
 * instance through createApi by reflection, caches it in apiInstances so later calls reuse it, and
 * passes the flag on.
 */
package com.elvatix.adunion.personalize;

import com.elvatix.adunion.ads.personalize.api.PersonalizeApi;
import com.elvatix.adunion.ads.personalize.channel.PersonalizeChannelFive;
import com.elvatix.adunion.ads.personalize.channel.PersonalizeChannelOne;
import com.elvatix.adunion.ads.personalize.channel.PersonalizeChannelThree;
import com.elvatix.library.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 各广告平台的个性化设置
 */

public class PersonalizeManager {
    //存储api实例
    private static final Map<String, PersonalizeApi> apiInstances;
    /**
     * Channel id to implementation class; its key set decides which channels setPersonalizeEnabled
     * touches, and each class needs a no-argument constructor for createApi.
     */
    private static final Map<String, Class<? extends PersonalizeApi>> apiClasses;

    static {
        apiInstances = new HashMap<String, PersonalizeApi>();
        apiClasses = new HashMap<String, Class<? extends PersonalizeApi>>();
        apiClasses.put("1", PersonalizeChannelOne.class);
        apiClasses.put("3", PersonalizeChannelThree.class);
        apiClasses.put("5", PersonalizeChannelFive.class);
    }

    /**
     * 设置各平台是否开启个性化，实例按需反射创建并缓存
     *
     * @param enable 是否开启
     */
    public static void setPersonalizeEnabled(final boolean enable) {
        try {
            Set<String> channelIds = apiClasses.keySet();
            PersonalizeApi api;
            for (String channelId : channelIds) {
                api = apiInstances.get(channelId);
                // Only the first call for a channel builds an instance; later calls reuse the
                // cached one.
                if (api == null) {
                    api = createApi(apiClasses.get(channelId));
                    apiInstances.put(channelId, api);
                }
                api.setEnabled(enable);
            }
        } catch (Exception e) {
            // One failing channel ends the loop, so channels not yet reached keep their previous
            // setting for this call.
            LogUtils.log("IPersonalizeApi instantiate failed," + e.getMessage());
        }
    }

    protected static PersonalizeApi createApi(Class<? extends PersonalizeApi> theClass) throws Exception {
        Constructor constructor = theClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (PersonalizeApi) constructor.newInstance();
    }
}
