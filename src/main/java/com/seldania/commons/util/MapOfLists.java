package com.seldania.commons.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map from each key to the list of values added under it, in the order they were added.
 */
public class MapOfLists<K, V> extends HashMap<K, List<V>> {

    private static final long serialVersionUID = 1L;

    public MapOfLists() {
        super();
    }

    public MapOfLists(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Appends the value to the list of the key, creating the list on first use.
     */
    public void add(K key, V value) {
        computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
