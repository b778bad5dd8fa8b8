/*
 * Counts occurrences per element in a map from element to a mutable Count, which is a HashMap, or
 * a TreeMap when a comparator is given. inc adds to a count and set overwrites it, while a set to
 * zero or below removes the element. inc(obj, 0) can still leave an entry with count 0. The merge
 * methods and the copy constructor build on get, set and inc.
 */
package com.seldania.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Counter<E> implements Iterable<E>, Serializable {
    private static final long serialVersionUID = 3L;

    public Counter() {
        this((Comparator<E>) null);
    }

    public Counter(Comparator<E> comparator) {
        // A null comparator gives unordered hashing; otherwise iteration follows the comparator's
        // order.
        this.map = comparator != null ? new TreeMap<E, Count>(comparator) : new HashMap<E, Count>();
    }

    public Counter(Set<E> set) {
        this();
        merge(set);
    }

    /**
     * The copy is always hash-based, even if the source counter used a comparator.
     */
    public Counter(Counter<E> counter) {
        this();
        for (E e : counter) {
            this.set(e, counter.get(e));
        }
    }

    /**
     * An absent element reads as 0.
     */
    public long get(E obj) {
        Count count = map.get(obj);
        return count != null ? count.getCount() : 0;
    }

    /**
     * Returns the count as it was before the increment.
     */
    public long inc(E obj) {
        return inc(obj, 1);
    }

    public void merge(Counter<E> otherCounter) {
        if (otherCounter != null) {
            for (E obj : otherCounter) {
                long thisCount = this.get(obj);
                long otherCount = otherCounter.get(obj);
                // For example, this a:2 and other a:3 give a:5; elements found only in this
                // counter keep their counts.
                this.set(obj, thisCount + otherCount);
            }
        }
    }

    /**
     * Each element of the set adds exactly one to its count.
     */
    public void merge(Set<E> set) {
        if (set != null) {
            for (E obj : set) {
                inc(obj);
            }
        }
    }

    /**
     * The entry is created before Count.inc checks the number, so a negative number throws but
     * leaves a new zero-count entry behind.
     */
    public long inc(E obj, long number) {
        Count count = map.get(obj);
        if (count == null) {
            count = new Count();
            map.put(obj, count);
        }
        return count.inc(number);
    }

    public long set(E obj, long number) {
        Count count = map.get(obj);
        // A number of zero or below removes the element and returns its old count; for example,
        // set(a, 0) when a is at 4 removes a and returns 4.
        if (number > 0) {
            if (count == null) {
                count = new Count();
                map.put(obj, count);
            }
            return count.set(number);
        } else {
            if (count != null) {
                map.remove(obj);
                return count.getCount();
            } else {
                return 0;
            }
        }
    }

    public long sum() {
        long sum = 0;
        for (Count count : map.values()) {
            sum += count.getCount();
        }
        return sum;
    }

    public long max() {
        // Starts at 0, so an empty counter reports 0.
        long max = 0;
        for (Count count : map.values()) {
            max = Math.max(max, count.getCount());
        }
        return max;
    }

    public long min() {
        // An empty counter returns 0 rather than Long.MAX_VALUE.
        if (!isEmpty()) {
            long min = Long.MAX_VALUE;
            for (Count count : map.values()) {
                min = Math.min(min, count.getCount());
            }
            return min;
        } else {
            return 0;
        }
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return elements().iterator();
    }

    public Set<E> elements() {
        return map.keySet();
    }

    /**
     * A mutable holder, so inc and set update counts in place without putting the entry again.
     */
    static class Count implements Serializable {
        private static final long serialVersionUID = 1L;

        public long getCount() {
            return count;
        }

        public long inc(long number) {
            if (number < 0L) {
                throw new IllegalArgumentException("number < 0");
            }
            long old = this.count;
            this.count += number;
            return old;
        }

        private long count;

        @Override
        public String toString() {
            return String.valueOf(this.count);
        }

        public long set(long count) {
            long old = this.count;
            this.count = count;
            return old;
        }
    }

    private Map<E, Count> map;

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        for (Map.Entry<E, Count> entry : map.entrySet()) {
            // Writes one "key:count" line per entry, ended by CRLF, in the map's iteration order.
            str.append(entry.getKey()).append(":").append(entry.getValue()).append("\r\n");
        }

        return str.toString();
    }

}
