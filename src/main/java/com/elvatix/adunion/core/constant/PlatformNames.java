/*
 * Lists the platform codes that configuration parsing accepts and maps a code to a channel label.
 * all() builds a new array on every call, so a caller changing it does not affect others.
 * toChannelName returns "TOUTIAO" for "5" and "other" for any code outside the list, including
 * null.
 */
package com.elvatix.adunion.core.constant;

public final class PlatformNames {
    public static final String[] all() {
        return new String[]{
                "1", "3", "5"
        };
    }

    public static final String toChannelName(String platformName) {
        if ("1".equals(platformName)) {
            return "";
        } else if ("3".equals(platformName)) {
            return "";
        } else if ("5".equals(platformName)) {
            return "TOUTIAO";
        }else{
            return "other";
        }
    }
}
