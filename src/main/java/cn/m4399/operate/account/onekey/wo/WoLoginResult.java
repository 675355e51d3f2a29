/*
 * Parses a JSON login response into a result code, message, access token, trace id and expiry
 * seconds; toString renders them for logs.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

class WoLoginResult {
    private String resultMsg;
    private String traceId;
    private long expiresIn;

    /**
     * 80104 remains only when the JSON fails to parse. After a successful parse, a missing
     * "resultCode" becomes 0 through optLong.
     */
    long resultCode = 80104L;
    String accessToken;

    private WoLoginResult() {}

    static WoLoginResult parse(String json) {
        WoLoginResult result = new WoLoginResult();
        try {
            // Malformed JSON is caught below, leaving resultCode at 80104 with the exception text
            // as the message.
            JSONObject jsonObj = new JSONObject(json);
            result.resultCode = jsonObj.optLong("resultCode");
            result.resultMsg = jsonObj.optString("resultMsg");
            JSONObject resultData = jsonObj.optJSONObject("resultData");
            // Without "resultData", the token stays null and the trace id and expiry keep their
            // defaults.
            if (resultData != null) {
                result.accessToken = resultData.optString("access_token");
                result.traceId = resultData.optString("traceId");
                result.expiresIn = resultData.optLong("expires_in");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.resultMsg = e.getMessage();
        }
        return result;
    }

    @Override
    public String toString() {
        return "WoLoginResult{"
                + "resultCode="
                + resultCode
                + ", resultMsg='"
                + resultMsg
                + '\''
                + ", accessToken='"
                + accessToken
                + '\''
                + ", traceId='"
                + traceId
                + '\''
                + ", expiresIn="
                + expiresIn
                + '}';
    }
}
