/*
 * Sends the carrier's token parameters, the operator tag and the device to the platform's one-key
 * login endpoint. The parsed OauthModel goes to the listener.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/** Exchanges a carrier access token for a platform login. */
public class LoginRequest {
    private static final String ONE_KEY_LOGIN_URL = "https://m.sdk-api.example/openapiv2/oauth-oneKeyLogin.html";

    public static void request(String operatorTag, Map<String, String> params, LoginListener listener) {
        // Delegates with no flow parameters.
        request(operatorTag, params, listener, null);
    }

    public static void request(String operatorTag, Map<String, String> params, LoginListener listener,
                               LoginFlowParams flowParams) {
        // Copies params, so adding operator and device leaves the caller's map unchanged. These
        // two keys overwrite any caller keys of the same name.
        Map<String, String> args = new HashMap<>(params);
        args.put("operator", operatorTag);
        args.put("device", OperateSession.getInstance().getDevice());
        RequestBuilder.create().url(ONE_KEY_LOGIN_URL).params(args).execute(OauthModel.class, listener);
    }
}
