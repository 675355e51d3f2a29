/*
 * Resolves the id lazily and caches it in this instance. It tries the system's ANDROID_ID first,
 * then an id saved in private preferences, and finally a new random UUID, which is saved for later
 * runs. Separate instances cache separately but share the saved fallback.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The system's device id (ANDROID_ID), or one made once and kept when the system has none.
 */
class DeviceIdProvider {
    private String deviceId;

    String getDeviceId() {
        if (deviceId == null) {
            Context context = AppContext.getContext();
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences prefs = context.getSharedPreferences("m4399_ope_device", Context.MODE_PRIVATE);
                deviceId = prefs.getString("device_id", null);
                if (deviceId == null) {
                    // A UUID's 36 characters minus its four dashes leave 32 hexadecimal
                    // characters.
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("device_id", deviceId).apply();
                }
            }
        }
        return deviceId;
    }
}
