/*
 * Keeps one payment channel id in preferences under a fixed key; reading it returns the given
 * default when nothing has been saved yet.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.PrefsHelper;

/**
 * 最后使用的支付渠道，充值界面默认勾选此渠道
 */
public class LatestChannelPrefs {
    private static final String KEY_LATEST_CHANNEL
            = "PayPref.KEY_LATEST_CHANNEL";

    public static String getLatestChannel(String defaultChannel) {
        return PrefsHelper.getString(
                KEY_LATEST_CHANNEL, defaultChannel
        );
    }

    public static void saveLatestChannel(String channelName) {
        PrefsHelper.putString(
                KEY_LATEST_CHANNEL, channelName
        );
    }
}
