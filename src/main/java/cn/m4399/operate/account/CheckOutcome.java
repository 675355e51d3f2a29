package cn.m4399.operate.account;

import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.LoginCheckResult;

/**
 * Reads a login check's result: passed, blocked (refused), or neither (cancelled).
 */
class CheckOutcome {
    static boolean isPassed(CallbackResult<LoginCheckResult> result) {
        return result.isSuccess();
    }

    static boolean isBlocked(CallbackResult<LoginCheckResult> result) {
        // A cancelled result is neither passed nor blocked.
        return !result.isSuccess() && !result.isCanceled();
    }
}
