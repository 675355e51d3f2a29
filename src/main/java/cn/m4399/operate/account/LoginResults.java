/*
 * Static predicates that classify a CallbackResult by its code, plus a manual logout that calls
 * LogoutHelper.logout(false).
 */
package cn.m4399.operate.account;

import cn.m4399.operate.CallbackResult;

public class LoginResults {

    /**
     * Logout manually.
     */
    public static void logout() {
        LogoutHelper.logout(false);
    }

    public static boolean isPlainSuccess(CallbackResult<?> answer) {
        int code = answer.getCode();
        return code == 100
                || code == 200;
    }

    /**
     * True for any failed result whatever its code, and also for 401 to 403 even when the result
     * is marked successful.
     */
    public static boolean needsRelogin(CallbackResult<?> answer) {
        int code = answer.getCode();
        return !answer.isSuccess()
                || code == 401
                || code == 402
                || code == 403;
    }

    public static boolean isSuccessCode(CallbackResult<?> answer) {
        int code = answer.getCode();
        return code == 100
                || code == 200
                || code == 201
                || code == 202;
    }
}
