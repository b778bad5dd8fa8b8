/*
 * A concurrent map whose putIfAbsent and get trim and lower-case String keys first; other
 * inherited methods, put included, use keys as given.
 */
package com.seldania.util;

import java.util.concurrent.ConcurrentHashMap;

public class CaseInsensitiveConcurrentMap<V> extends ConcurrentHashMap<String, V> {

    @Override
    public V putIfAbsent(String key, V value) {
        return super.putIfAbsent(normalize(key), value);
    }

    public V get(String key) {
        return super.get(normalize(key));
    }

    private String normalize(String key) {
        return key.trim().toLowerCase();
    }

}
