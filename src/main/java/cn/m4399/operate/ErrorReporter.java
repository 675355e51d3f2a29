/*
 * Builds one log line by appending " key=value" pairs, in call order, after "SDK error:". report()
 * sends that line through Logger.errorObject. Each setter returns this for chaining, and a
 * repeated key is appended again rather than replaced.
 */
package cn.m4399.operate;

import android.content.Intent;

/**
 * Reports an error the SDK met (what it was doing, the request or intent, the cause) to the log.
 */
public class ErrorReporter {
    private final StringBuilder report = new StringBuilder("SDK error:");

    private ErrorReporter add(String key, Object value) {
        // Values go through StringBuilder.append, so null prints as "null" and objects print their
        // toString(). For example, code(3) then message("x") gives "SDK error: code=3 message=x".
        report.append(' ').append(key).append('=').append(value);
        return this;
    }

    public ErrorReporter action(String action) {
        return add("action", action);
    }

    public ErrorReporter request(String request) {
        return add("request", request);
    }

    public ErrorReporter withIntent(Intent intent) {
        return add("intent", intent);
    }

    public ErrorReporter message(String message) {
        return add("message", message);
    }

    public ErrorReporter withError(Exception e) {
        return add("error", e);
    }

    public ErrorReporter withSource(String source) {
        return add("source", source);
    }

    public ErrorReporter code(int code) {
        return add("code", code);
    }

    public void report() {
        // Each call logs the whole text built so far, so calling report twice logs it twice.
        Logger.errorObject(report.toString());
    }
}
