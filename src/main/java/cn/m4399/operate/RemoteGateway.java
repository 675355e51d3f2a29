/*
 * Process-wide singleton that creates account and config service proxies from an auth key and
 * offers two blocking calls. execute runs a request on a new thread and polls the static
 * lastResult until it is set. verifyRemote queries the account service and reads its success flag.
 */
package cn.m4399.operate;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteGateway implements GatewayApi {
    private static RemoteGateway instance;
    private AccountApi accountApi = null;
    static volatile ActionResult lastResult;
    ConfigApi configApi = null;
    private ServiceLocator locator = null;

    private RemoteGateway(Context context, String authKey) {
        RequestParams params = new RequestParams();
        params.setKey(authKey);
        locator = new AndroidServiceLocator(context);
        accountApi = locator.create(AccountApi.class, params);
        configApi = locator.create(ConfigApi.class, params);

    }

    /**
     * Only the first call's context and key are used; later calls return the existing instance
     * even when given a different key.
     */
    public synchronized static RemoteGateway getInstance(Context mContext, String authKey) {
        if (instance == null) {
            instance = new RemoteGateway(mContext, authKey);
        }
        return instance;
    }

    @Override
    public final synchronized ActionResult execute(GatewayRequest request) throws InterruptedException {
        if (configApi != null) {
            lastResult = null;
            new Thread(new GatewayTask(this, request)).start();
            // Poll for the worker's result, giving up after about 300 seconds
            int i = 300000;
            while (null == lastResult && i >= 0) {
                Thread.sleep(50);
                i -= 50;
            }

        }
        return lastResult;
    }


    @Override
    public final boolean verifyRemote(String token) throws JSONException {
        if (StringUtil.isEmpty(token)) {
            return false;
        }
        boolean result = false;
        String response = null;
        if (accountApi != null) {
            try {
                StringUtil.validate(token);
                response = accountApi.query();
            } catch (Throwable t) {
                // a failed request leaves the response empty
            }
            if (!StringUtil.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                result = (Boolean) jsonObject.get("success");
            }
        }
        return result;
    }



}
