/*
 * Runs the config request synchronously with the given parameters against
 * OperateSession.CONFIG_URL and returns the raw response body. A nonzero response code is turned
 * into an IOException that carries the response.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import cn.m4399.operate.support.network.NetResponse;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The game config request of the init, made on the calling thread.
 */
class ConfigLoader {
    static String read(Context context, HashMap<String, String> params) throws IOException {
        NetResponse response = RequestBuilder.create().url(OperateSession.CONFIG_URL).params(params).execute();
        if (response.getCode() != 0) {
            throw new IOException("config not loaded: " + response);
        }
        return response.getBody();
    }
}
