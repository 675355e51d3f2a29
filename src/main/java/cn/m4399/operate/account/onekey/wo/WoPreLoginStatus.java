/*
 * Parses a pre-login JSON response into a result code, message, trace id, operator type, access
 * code and masked mobile. It stamps an absolute expiry from the response's lifetime in seconds.
 * isValid combines a zero code with that deadline.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

public class WoPreLoginStatus {
    /**
     * Lifetime in seconds used when the response omits "expires".
     */
    private static final int VALIDITY_SECONDS = 180;
    public String resultMsg;
    String accessCode;
    String mobile;
    private String traceId;
    public String operatorType;
    private long expireTime;

    /**
     * Default kept when the JSON fails to parse; a parsed response without the key yields 0.
     */
    public long resultCode = 80104L;

    public static WoPreLoginStatus parse(String json) {
        WoPreLoginStatus result = new WoPreLoginStatus();
        try {
            JSONObject jsonObj = new JSONObject(json);
            result.resultCode = jsonObj.optLong("resultCode");
            result.resultMsg = jsonObj.optString("resultMsg");
            result.traceId = jsonObj.optString("traceId");
            result.operatorType = jsonObj.optString("operatorType");
            JSONObject resultData = jsonObj.optJSONObject("resultData");
            if (resultData != null) {
                result.accessCode = resultData.optString("accessCode");
                result.mobile = resultData.optString("mobile");
                // Converts relative seconds to a millisecond deadline: at time T with "expires"
                // 60, expireTime is T + 60000, and with the key absent it is T + 180000. Without
                // "resultData", expireTime stays 0, so isValid is false.
                result.expireTime =
                        System.currentTimeMillis()
                                + ((resultData.optLong("expires", VALIDITY_SECONDS)) * 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.resultMsg = e.getMessage();
        }
        return result;
    }

    @Override
    public String toString() {
        return "WoPreLoginStatus{"
                + "resultCode="
                + resultCode
                + ", resultMsg='"
                + resultMsg
                + '\''
                + ", accessCode='"
                + accessCode
                + '\''
                + ", mobile='"
                + mobile
                + '\''
                + ", traceId='"
                + traceId
                + '\''
                + ", operatorType='"
                + operatorType
                + '\''
                + '}';
    }

    public boolean isValid() {
        // Both conditions must hold; a successful code with an elapsed deadline counts as invalid.
        return resultCode == 0L && System.currentTimeMillis() < expireTime;
    }
}
