package com.seldania.commons.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A map from each key to the set of values added under it.
 */
public class MapOfSets<K, V> extends HashMap<K, Set<V>> {

    private static final long serialVersionUID = 1L;

    public MapOfSets() {
        super();
    }

    public MapOfSets(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Adds the value to the set of the key, creating the set on first use.
     *
     * @return false if the set of the key already held the value
     */
    public boolean add(K key, V value) {
        return computeIfAbsent(key, k -> new HashSet<>()).add(value);
    }
}
