package cn.m4399.operate;

/**
 * Single-method interface, so callers may pass a lambda instead of an anonymous class.
 */
public interface Callback<T> {
    /**
     * Process the status code and data from APIs which correspond to UI.
     *
     * @param result the parsed result status, a data object, and its UI message from APIs.
     */
    void onResult(CallbackResult<T> result);
}
