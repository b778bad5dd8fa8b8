package com.seldania.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Counter is created per key on first inc and uses the shared comparator.
 */
public class CounterMap<K, E> implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<K, Counter<E>> map;
    private Comparator<E> counterComparator;

    public CounterMap() {
        this(null);
    }

    public CounterMap(Comparator<E> counterComparator) {
        map = new HashMap<K, Counter<E>>();
        this.counterComparator = counterComparator;
    }

    /**
     * Return the count for a given key and a given element
     */
    public long get(K key, E obj) {
        Counter<E> counter = map.get(key);
        return counter != null ? counter.get(obj) : 0;
    }

    /**
     * Return the set of all keys
     */
    public Set<K> getKeys() {
        return map.keySet();
    }

    /**
     * Return the number of keys known by the counter
     */
    public int size() {
        return map.size();
    }

    /**
     * Return the counter attached to a key
     */
    public Counter<E> getCounter(K key) {
        // The live counter, or null for an unknown key.
        return map.get(key);
    }

    /**
     * Increase of one the count of element for a given key
     */
    public long inc(K key, E obj) {
        return inc(key, obj, 1);
    }

    /**
     * Increase of a given number the count of element for a given key
     */
    public long inc(K key, E obj, long number) {
        Counter<E> counter = map.get(key);
        if (counter == null) {
            counter = new Counter<E>(counterComparator);
            map.put(key, counter);
        }

        return counter.inc(obj, number);
    }

    /**
     * Merge the counter with another. others counts are added to the current counts
     */
    public void merge(K key, Counter<E> otherCounter) {
        Counter<E> currentCounter = map.get(key);
        if (currentCounter == null) {
            // The copy uses a HashMap, not counterComparator. A null otherCounter throws here.
            map.put(key, new Counter<E>(otherCounter));
        } else {
            currentCounter.merge(otherCounter);
        }
    }

    /**
     * Merge the counter with another. A simple inc is done
     */
    public void merge(K key, Set<E> set) {
        Counter<E> currentCounter = map.get(key);
        if (currentCounter == null) {
            // Also ignores counterComparator; a null set gives an empty counter.
            map.put(key, new Counter<E>(set));
        } else {
            currentCounter.merge(set);
        }
    }

}
