package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device id the platform hands out (saved on login), kept across launches.
 */
class UdidProvider {
    private static final String KEY_UDID = "udid";
    private String udid = "";

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("m4399_ope_device", Context.MODE_PRIVATE);
    }

    void init() {
        // Until init runs, getUdid returns "".
        udid = prefs().getString(KEY_UDID, "");
    }

    String getUdid() {
        return udid;
    }

    void saveUdid(String udid) {
        this.udid = udid == null ? "" : udid;
        // apply writes in the background; the in-memory value is current at once.
        prefs().edit().putString(KEY_UDID, this.udid).apply();
    }
}
