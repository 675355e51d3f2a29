package cn.m4399.operate;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request params built in a chain.
 */
public class RequestParams<T> extends LinkedHashMap<String, String> {
    /**
     * Returns this for chaining; a repeated key overwrites its value but keeps its first position.
     */
    public RequestParams<T> add(String key, String value) {
        put(key, value);
        return this;
    }

    /**
     * The game key a gateway interface's calls carry.
     */
    public void setKey(String key) {
        // Same as add("key", key).
        put("key", key);
    }

    /**
     * The params as the headers of a gateway call.
     */
    public List<Header> getHeaders() {
        // One header per entry in insertion order; an empty map gives an empty list.
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, String> e : entrySet()) {
            headers.add(new BasicHeader(e.getKey(), e.getValue()));
        }
        return headers;
    }
}
