/*
 * Serialises each ad position's waterfall to JSON in a private SharedPreferences file and reads it
 * back as AdPositionMeta. Each method first gets the preferences through SdkContext. With no
 * context, clear and save do nothing and load returns null. The JSON keys that save writes are
 * exactly the ones load reads, so the two methods must change together.
 */
package com.elvatix.adunion.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last config's waterfalls on disk (same keys as the config), so they serve before init finishes.
 */
final class PositionMetaStorage {

    private static SharedPreferences preferences() {
        Context context = SdkContext.getContext();
        return context == null ? null : context.getSharedPreferences("adunion_positions", Context.MODE_PRIVATE);
    }

    static void clear() {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    static void save(String key, AdPositionMeta meta) {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (AdPosition position : meta.adPositionList) {
                array.put(new JSONObject().put("channel", position.platformName)
                        .put("channelPosId", position.positionId)
                        .put("channelPlacementId", position.placementId)
                        .put("timeLimit", position.coolingTime));
            }
            // Stored shape: an object with "auPosId" and a "positions" array holding one object
            // per slot, in waterfall order, with "channel", "channelPosId", "channelPlacementId"
            // and "timeLimit".
            preferences.edit().putString(key, new JSONObject().put("auPosId", meta.auPosId)
                    .put("positions", array).toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    static AdPositionMeta load(String key) {
        SharedPreferences preferences = preferences();
        String value = preferences == null ? null : preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            String auPosId = json.getString("auPosId");
            JSONArray array = json.getJSONArray("positions");
            List<AdPosition> positions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Missing slot fields fall back to optString's empty string and optLong's 0; a
                // timeLimit of 0 means BaseAd never reports cooling time. Every slot takes the
                // outer auPosId.
                positions.add(new AdPosition(item.optString("channel"), item.optString("channelPosId"), auPosId,
                        item.optString("channelPlacementId"), item.optLong("timeLimit")));
            }
            return new AdPositionMeta(auPosId, positions);
        } catch (JSONException e) {
            // Corrupt JSON, or a missing auPosId or positions key, is handled the same as having
            // no saved entry.
            return null;
        }
    }
}
