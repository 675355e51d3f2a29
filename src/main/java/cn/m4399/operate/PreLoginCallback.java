/*
 * Receives the pre-login outcome; by default onPreLoginFinished just forwards to onPreLoginResult.
 */
package cn.m4399.operate;

public interface PreLoginCallback {
    void onPreLoginResult(long code, String message);

    default void onPreLoginFinished(long code, String message) {
        onPreLoginResult(code, message);
    }
}
