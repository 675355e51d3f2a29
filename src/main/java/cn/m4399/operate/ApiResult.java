/*
 * Holds the fields of one API reply as strings and reduces them, together with the inherited
 * success flag and result code, to one of three status values.
 */
package cn.m4399.operate;

public final class ApiResult extends BaseResult {
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final String APPKEY_ERROR_CODE = "APPKEY_ERROR";
    public static final String SUCCESS_CODE = "SUCCESS";
    public String verified;
    public String message;
    public String token;
    public String appId;
    public String userId;
    public String statusCode;
    /**
     * Starts as the empty string rather than null, so the body stays non-null until a caller
     * assigns null.
     */
    public String body = "";

    public String subCode;
    public String extra;

    private void setBody(String body) {
        this.body = body;
    }

    private void setToken(String token) {
        this.token = token;
    }

    private String getBody() {
        return this.body;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 1 only for a success that carries a non-empty token. A success without a token gives
     * 2, a failure whose result code is APPKEY_ERROR gives 3, and every other failure gives 2, so
     * 2 covers both a tokenless success and a general failure.
     */
    private int getResultCode() {
        if (success) {
            if (StringUtil.isEmpty(this.token)) {
                return 2;
            }
            return 1;
        } else if (APPKEY_ERROR_CODE.equals(this.resultCode)) {
            return 3;
        } else {
            return 2;
        }
    }

    private void setVerified(String verified) {
        this.verified = verified;
    }

    private void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only the exact string "1" counts as verified; null or any other value is false.
     */
    private boolean isVerified() {
        return "1".equals(this.verified);
    }

    /**
     * A null status code reads as "0", so callers never get null here.
     */
    private String getStatusCode() {
        return this.statusCode == null ? "0" : this.statusCode;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private String getToken() {
        return this.token;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setExtra(String extra) {
        this.extra = extra;
    }

    private String getVerified() {
        return this.verified;
    }

    private void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    private String getMessage() {
        return this.message;
    }

    private String getAppId() {
        return this.appId;
    }

    private String getExtra() {
        return this.extra;
    }

    private String getSubCode() {
        return this.subCode;
    }

    private String getUserId() {
        return this.userId;
    }
}
