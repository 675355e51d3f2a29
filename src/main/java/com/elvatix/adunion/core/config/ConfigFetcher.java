/*
 * Fetches SDK configuration in two chained HTTP GETs. fetchEnvConfig reads a list of env and
 * condition pairs and applies the first env whose condition file exists, through SdkContext. It
 * then always continues to fetchHomeConfig, even when the response does not parse as JSON.
 * fetchHomeConfig sends the app id, package name, env and version. On code 10000 it stores the
 * returned data in PositionCache and reports success. A network error at either step reports
 * failure through the listener, if there is one.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.SdkContext;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.network.NetworkClient;
import com.elvatix.library.network.RequestCallback;
import com.elvatix.library.network.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责从服务端获取配置信息
 */
class ConfigFetcher {
    private static final String homeUrlFormat = ApiUrls.build("service/sdk/config/home?app_id=%s&pkg=%s&env=%s&ver=%s");
    private static final String envConfigPath = ApiUrls.build("service/sdk/config/env");

    public static void fetchEnvConfig(final String appId, final OnAuInitListener initCallback) {
        NetworkClient.getInstance().get(envConfigPath, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (dataArray != null) {
                        int count = dataArray.length();
                        // Entries are tried in server order and the loop stops at the first match,
                        // so an earlier matching condition wins over later ones.
                        for (int i = 0; i < count; i++) {
                            JSONObject data = dataArray.optJSONObject(i);
                            String env = data.optString("env");
                            String condition = data.optString("condition");
                            LogUtils.log("condition = " + condition + ",env = " + env);
                            boolean isMatched = SdkContext.applyEnvIfFileExists(condition, env);
                            if (isMatched) {
                                LogUtils.log("current condition = " + condition + ",env = " + env);
                                break;
                            }

                        }
                    }
                    // The home request runs after env is chosen, because fetchHomeConfig reads
                    // SdkContext.getEnv() into its URL.
                    fetchHomeConfig(appId, initCallback);
                } catch (JSONException e) {
                    // A malformed env response is not fatal; the home config is still fetched,
                    // with whatever env is already set.
                    fetchHomeConfig(appId, initCallback);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (initCallback != null) {
                    initCallback.onFailed(error.getMessage());
                }
            }
        });
    }

    public static void fetchHomeConfig(String appId, final OnAuInitListener initCallback) {
        String pkgName = SdkContext.getPackageName();
        String env = SdkContext.getEnv();
        String version = SdkContext.getVersion();
        String realUrl = String.format(homeUrlFormat, appId, pkgName, env, version);
        NetworkClient.getInstance().get(realUrl, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Any code other than 10000, including a missing code (optInt gives 0),
                    // reports the server message as the failure and leaves the cache untouched.
                    if (code != 10000) {
                        if (initCallback != null) {
                            initCallback.onFailed(message);
                        }
                        return;
                    }
                    // applyConfig runs before onSucceed, so position lookups made from the success
                    // callback see the new configuration.
                    PositionCache.applyConfig(data);
                    if (initCallback != null) {
                        initCallback.onSucceed();
                    }

                } catch (JSONException e) {
                    if (initCallback != null) {
                        initCallback.onFailed("SDK init failed");
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (initCallback != null) {
                    initCallback.onFailed(error.getMessage());
                }
            }
        });
    }
}
