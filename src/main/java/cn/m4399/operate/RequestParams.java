package cn.m4399.operate;

import java.util.LinkedHashMap;

/**
 * Request params built in a chain.
 */
public class RequestParams<T> extends LinkedHashMap<String, String> {
    public RequestParams<T> add(String key, String value) {
        put(key, value);
        return this;
    }
}
