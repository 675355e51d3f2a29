/*
 * Keeps each ad slot's ordered list of platform positions and each platform's app credentials,
 * parsed from the home config's data object. applyConfig first clears both maps and
 * PositionMetaStorage. It then fills platform data from "channels" and slot positions from
 * "adInfo" for every known ad type, and pushes the platform data to PlatformDataStore. Last, it
 * resets AdReporter and clears StatsManager. Lookups use the key adType_auPosId and check the
 * in-memory map first, then PositionMetaStorage.
 */
package com.elvatix.adunion.core.config;

import android.util.Log;

import com.elvatix.adunion.ads.platform.PlatformDataStore;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.constant.PlatformNames;
import com.elvatix.adunion.core.report.AdReporter;
import com.elvatix.adunion.core.stats.StatsManager;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.core.model.PlatformData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于存储广告相关配置信息
 */
class PositionCache {
    private static Map<String, AdPositionMeta> positionMetas = new ConcurrentHashMap<>();
    private static Map<String, PlatformData> platformDatas = new ConcurrentHashMap<>();

    protected static void applyConfig(JSONObject data) {
        // Clearing first means slots and platforms missing from the new config disappear, instead
        // of lingering from an earlier init.
        clearCache();
        JSONObject channels = data.optJSONObject("channels");
        parseChannels(channels);
        JSONObject adInfo = data.optJSONObject("adInfo");
        parseAdInfo(adInfo);

        // Reporting and stats are reset after the new data is in place, so later counts refer to
        // the new configuration.
        PlatformDataStore.update(platformDatas);
        AdReporter.reset();
        StatsManager.getInstance().clear();
    }

    private static void clearCache() {
        PositionMetaStorage.clear();
        positionMetas.clear();
        platformDatas.clear();
    }

    private static void parseChannels(JSONObject channels) {
        if (channels == null) {
            return;
        }
        // Only platforms listed in PlatformNames.all() are read; any other keys under "channels"
        // are ignored.
        String[] platformNames = PlatformNames.all();
        for (String platformName : platformNames) {
            JSONObject channelObj = channels.optJSONObject(platformName);
            if (channelObj != null) {
                String appId = channelObj.optString("channelAppId");
                String secret = channelObj.optString("channelSecret");
                PlatformData data = new PlatformData(platformName, appId, secret);
                platformDatas.put(platformName, data);
                Log.i("apiservice", "platformData=" + data.toString());
            }
        }
    }

    private static final void parseAdInfo(JSONObject adInfo) {
        if (adInfo == null) {
            return;
        }
        String[] adTypes = AdTypes.all();
        for (String adType : adTypes) {
            parseAdPositions(adType, adInfo);
        }
    }


    /**
     * Each key under the ad type's object is a slot id whose value is an array of positions; keys
     * whose value is not an array are skipped.
     */
    private static void parseAdPositions(final String adType, JSONObject adInfo) {

        JSONObject adTypeInfo = adInfo.optJSONObject(adType);
        if (adTypeInfo == null) {
            return;
        }


        Iterator<String> auPosIds = adTypeInfo.keys();

        while (auPosIds.hasNext()) {
            String auPosId = String.valueOf(auPosIds.next());
            JSONArray positionArray = adTypeInfo.optJSONArray(auPosId);
            if (positionArray == null) {
                continue;
            }

            int positionCount = positionArray.length();

            // The list keeps array order, and SplashLoader later tries positions in that order.
            List<AdPosition> positions = new ArrayList<>();
            for (int i = 0; i < positionCount; i++) {
                JSONObject channelObj = positionArray.optJSONObject(i);
                Log.i("apiservice", String.format("channelJson = auPosId =%s, platform = %s, position= %s, limitTime = %d", auPosId, channelObj.opt("channel"), channelObj.opt("channelPosId"), channelObj.optLong("timeLimit")));
                String platformName = channelObj.optString("channel");
                String platformPosId = channelObj.optString("channelPosId");
                String placementId = channelObj.optString("channelPlacementId");
                long coolingTime = channelObj.optLong("timeLimit");
                AdPosition position = new AdPosition(platformName, platformPosId, auPosId, placementId, coolingTime);
                positions.add(position);
                // Each pass replaces the entry under the same key, and the last pass, made after
                // every position is added, leaves the full list stored.
                String key = buildKey(adType, auPosId);
                AdPositionMeta adPositionMeta = new AdPositionMeta(auPosId, positions);
                positionMetas.put(key, adPositionMeta);
                PositionMetaStorage.save(key,adPositionMeta);
            }

        }

    }



    /**
     * For example, adType "x" and auPosId "100" give the key "x_100".
     */
    private static String buildKey(String adType, String auPosId) {
        return adType + "_" + auPosId;
    }

    public static AdPositionMeta getPositionMeta(String adType, String auPosId) {
        String metaKey = buildKey(adType, auPosId);
        AdPositionMeta meta= positionMetas.get(metaKey);
        // A slot absent from memory falls back to PositionMetaStorage, and null is returned when
        // neither has it.
        if(meta == null){
            meta= PositionMetaStorage.load(metaKey);
        }
        return meta;
    }


}
