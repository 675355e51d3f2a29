/*
 * Reads the answer of the upgrade check as a response handler: isSuccess accepts the body when its
 * code field is 200, and parse then copies the fields of its result object for the getters. When
 * result is absent, every field keeps its default: false, zero or null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseHandler;

/**
 * The answer of the upgrade check: whether a newer version of the game exists, and its package.
 */
public class UpgradeInfo implements ResponseHandler {
    private boolean update;
    private boolean compel;
    private int versionCode;
    private String versionName;
    private String description;
    private String apkUrl;
    private long apkSize;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // The code argument is ignored; only the body's own code field counts, and a missing one
        // reads as 0 and fails.
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            update = result.optBoolean("update");
            compel = result.optBoolean("compel");
            versionCode = result.optInt("version_code");
            versionName = result.optString("version_name");
            description = result.optString("description");
            apkUrl = result.optString("apk_url");
            // The size is read as a long, so packages over 2 GB keep their value.
            apkSize = result.optLong("apk_size");
        }
    }

    public boolean hasUpdate() {
        return update;
    }

    /**
     * The game must be upgraded before it is played.
     */
    public boolean isCompel() {
        return compel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getApkSize() {
        return apkSize;
    }
}
