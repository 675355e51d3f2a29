/*
 * Holds the app id, app key and operator tag a carrier SDK is set up with, fixed at construction;
 * nothing here checks them for null or empty.
 */
package cn.m4399.operate;

/** What a carrier SDK is set up with. */
public class SdkConfig {
    private final String appId;
    private final String appKey;
    private final String operatorTag;

    public SdkConfig(String appId, String appKey, String operatorTag) {
        this.appId = appId;
        this.appKey = appKey;
        this.operatorTag = operatorTag;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOperatorTag() {
        return operatorTag;
    }
}
