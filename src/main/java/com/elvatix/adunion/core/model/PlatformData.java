/*
 * Immutable holder of one network's credentials from the config. toString prints the channel name
 * and app id but leaves the secret out, so the secret does not appear in log lines that print this
 * object.
 */
package com.elvatix.adunion.core.model;

/**
 * An ad network's app id and secret from the config.
 */
public class PlatformData {
    public final String platformName;
    public final String appId;
    public final String secret;

    public PlatformData(String platformName, String appId, String secret) {
        this.platformName = platformName;
        this.appId = appId;
        this.secret = secret;
    }

    @Override
    public String toString() {
        return "PlatformData{platformName=" + platformName + ", appId=" + appId + "}";
    }
}
