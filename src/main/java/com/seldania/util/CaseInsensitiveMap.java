/*
 * Wraps a caller-given map or a new HashMap so that put and get trim and lower-case keys; " Foo"
 * and "foo" reach one entry, and a null key throws NullPointerException.
 */
package com.seldania.util;

import java.util.HashMap;
import java.util.Map;

public class CaseInsensitiveMap<T> {

    private Map<String, T> delegate;

    public CaseInsensitiveMap() {
        this(new HashMap<String, T>());
    }

    /**
     * The map is used as passed, so keys already in it are not normalized and may be unreachable
     * through get.
     */
    public CaseInsensitiveMap(Map<String, T> delegate) {
        this.delegate = delegate;
    }

    public T put(String key, T value) {
        return delegate.put(normalize(key), value);
    }

    public T get(String key) {
        return delegate.get(normalize(key));
    }

    private String normalize(String key) {
        return key.trim().toLowerCase();
    }

}
