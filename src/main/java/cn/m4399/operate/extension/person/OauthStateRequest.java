/*
 * Sends the device and the current user's state to the OAuth endpoint and parses the reply into an
 * OauthModel for the callback. The person-center pages in this package open only when that model
 * reports success or logged-in.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.Callback;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class OauthStateRequest {

    private static final String OAUTH_URL = "https://m.gameapi.example/openapiv2/oauth.html";

    public static void requestOauth(Callback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateSession.getInstance().getDevice());
        params.put("state", OperateSession.getInstance().getUser().state);
        RequestBuilder.create()
                .url(OAUTH_URL)
                .params(params)
                .execute(OauthModel.class, callback);
    }
}
