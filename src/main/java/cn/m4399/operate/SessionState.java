package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The login state token sent with the app's state reports; checks run only while it is set.
 */
class SessionState {
    final String value;

    SessionState(String value) {
        // Null becomes "", so value is never null and shouldCheck is then false.
        this.value = value == null ? "" : value;
    }

    boolean shouldCheck() {
        return !TextUtils.isEmpty(value);
    }
}
