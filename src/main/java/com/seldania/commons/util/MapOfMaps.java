package com.seldania.commons.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map of maps: each outer key holds an inner map, created when its first value is put.
 */
public class MapOfMaps<K1, K2, V> extends HashMap<K1, Map<K2, V>> {

    private static final long serialVersionUID = 1L;

    public MapOfMaps() {
        super();
    }

    /**
     * @return the value under both keys, or null when either key is absent
     */
    public V get(K1 key1, K2 key2) {
        Map<K2, V> inner = get(key1);
        return inner == null ? null : inner.get(key2);
    }

    /**
     * @return the value held before under both keys, or null
     */
    public V put(K1 key1, K2 key2, V value) {
        return computeIfAbsent(key1, k -> new HashMap<>()).put(key2, value);
    }

    /**
     * @return the inner keys of all outer keys together
     */
    public Set<K2> getDeepKeys() {
        Set<K2> keys = new LinkedHashSet<>();
        for (Map<K2, V> inner : values()) {
            keys.addAll(inner.keySet());
        }
        return keys;
    }
}
