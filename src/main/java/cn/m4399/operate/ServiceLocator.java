package cn.m4399.operate;

/**
 * Makes the implementation of a gateway interface.
 */
public interface ServiceLocator {
    <T> T create(Class<T> type, RequestParams params);
}
