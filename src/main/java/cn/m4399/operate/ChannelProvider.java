/*
 * Reads the channel name from the app's own manifest meta-data when init() is called. Before that
 * call, or when the key is absent or the package lookup fails, getChannel() returns an empty
 * string.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The game's distribution channel, from the "m4399_channel" meta-data of its manifest.
 */
class ChannelProvider {
    private String channel = "";

    void init() {
        Context context = AppContext.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get("m4399_channel");
            // A non-string meta-data value, such as a number, is kept as its toString() text.
            if (value != null) {
                channel = value.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    String getChannel() {
        return channel;
    }
}
