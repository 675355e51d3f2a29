package cn.m4399.operate;

import java.util.HashMap;

/**
 * A map filled in one expression.
 */
public class MapBuilder<K, V> extends HashMap<K, V> {
    /**
     * Returns this so calls chain, as in new MapBuilder<>().with(a, 1).with(b, 2).
     */
    public MapBuilder<K, V> with(K key, V value) {
        put(key, value);
        return this;
    }
}
