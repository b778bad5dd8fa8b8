/*
 * Stores a sorted map in one Object array: the first half holds the keys in ascending natural
 * order and the second half holds the values at matching offsets, so entry i sits at [i] and
 * [capacity + i]. Lookups binary-search the key half. Put and remove rebuild an exactly sized
 * array while the map holds at most SMALL_SIZE_THRESHOLD entries; above that they shift entries in
 * place inside a larger array whose unused tail slots are null. The size is not stored but derived
 * from the array. The key, value and entry views keep the array and size taken when they are
 * created.
 */
package com.seldania.sanscreen.acquisition.datasource.util.collect;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Keys must be non-null and mutually Comparable, because their order comes from
 * Arrays.binarySearch on the raw Object array.
 */
public class CompactSortedMap<K, V> extends AbstractMap<K, V> implements Serializable {
    /**
     * Null means empty. Otherwise the length is 2 * capacity, keys fill [0, size) in order, values
     * fill [capacity, capacity + size), and every slot past size in either half is null.
     */
    private Object[] elements = null;

    @Override
    public int size() {
        if (this.elements == null) {
            return 0;
        } else {
            // Small arrays are kept exactly full, so capacity equals size. A larger key half may
            // end in nulls, and the first of them marks the size: capacity 20 with keys in slots
            // 0..16 gives 17.
            int capacity = capacity();
            if (capacity <= CompactUtil.SMALL_SIZE_THRESHOLD) {
                return capacity;
            } else {
                return CompactUtil.indexOfFirstNull(this.elements, 0, capacity);
            }
        }
    }

    // faster implementation of {@link #containsKey(Object)} using a binary search
    @Override
    public boolean containsKey(Object key) {
        // A null key is reported absent without searching.
        return ((key != null) && (indexOf(key, 0, size()) >= 0));
    }

    // scans only the value half of the array
    @Override
    public boolean containsValue(Object value) {
        if (this.elements != null) {
            Object[] elements = this.elements;
            // Values are unsorted, so the value half is scanned linearly. ObjectUtils.equals
            // matches null to a stored null.
            int first = capacity();
            int last = first + size();
            for (int i = first; i < last; ++i) {
                if (ObjectUtils.equals(value, elements[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    // faster implementation of {@link #get(Object)} using a binary search
    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int keyIndex = indexOf(key, 0, size());
        // A miss gives a negative index and returns null, which is indistinguishable from a key
        // mapped to null.
        return (keyIndex >= 0) ? (V)this.elements[capacity() + keyIndex] : null;
    }

    /**
     * Returns the previous value, or null both for a new key and for a key that was mapped to
     * null.
     */
    @Override
    public V put(K key, V value) {
        if (key == null) {
            throw new NullPointerException("null keys not allowed");
        }

        if (this.elements == null) {
            // still empty
            this.elements = new Object[] { key, value };
            return null;
        }

        int size = size();
        int keyIndex = indexOf(key, 0, size); // faster implementation using a binary search
        // For an existing key only the value slot is overwritten, so the key order is untouched.
        if (keyIndex >= 0) {
            // already present
            int valueIndex = capacity() + keyIndex;

            @SuppressWarnings("unchecked")
            V oldValue = (V)this.elements[valueIndex];
            this.elements[valueIndex] = value;
            return oldValue;
        }

        // convert insert pos to naive value
        keyIndex = -keyIndex - 1;

        // Small arrays are exactly full, so capacity + 1 equals size + 1. Example: capacity 3,
        // keyIndex 1 gives keys in slots 0..3 with the new key at 1, and values from slot 4 with
        // the new value at 5.
        if (size < CompactUtil.SMALL_SIZE_THRESHOLD) {
            // fast and simple, but won't scale for large sets
            int capacity = capacity();
            Object[] newElements = new Object[2 * (capacity + 1)];
            CompactUtil.arraycopyInsert(this.elements, 0, newElements, 0, size, key, keyIndex);
            // The value half's insert position is passed as an absolute source index, capacity +
            // keyIndex, as arraycopyInsert expects.
            CompactUtil.arraycopyInsert(this.elements, capacity, newElements, capacity + 1, size, value,
                    capacity + keyIndex);
            this.elements = newElements;
        } else {
            int capacity = capacity();
            // Here capacity is at least 16, so capacity / 4 adds at least 4. For example, 16 grows
            // to 20, the array to 40 slots, and the new value half starts at slot 20.
            if (size + 1 > capacity) {
                // need to expand
                int newCapacity = capacity + (capacity / 4);
                assert (newCapacity > capacity) : newCapacity + ", " + capacity;

                Object[] newElements = new Object[2 * newCapacity];
                CompactUtil.arraycopyInsert(this.elements, 0, newElements, 0, size, key, keyIndex);
                CompactUtil.arraycopyInsert(this.elements, capacity, newElements, newCapacity, size, value,
                        capacity + keyIndex);
                this.elements = newElements;
            } else {
                // The null slot at index size in each half absorbs the shift. The keys and values
                // at and after keyIndex move up one before the new pair is written.
                if (keyIndex < size) {
                    System.arraycopy(this.elements, keyIndex, this.elements, keyIndex + 1, size - keyIndex);
                    System.arraycopy(this.elements, capacity + keyIndex, this.elements, capacity + keyIndex + 1,
                            size - keyIndex);
                }
                this.elements[keyIndex] = key;
                this.elements[capacity + keyIndex] = value;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked") // cast from Object[] to V
    public V remove(Object key) {
        // A null key or an empty map returns null without searching.
        if ((key == null) || (this.elements == null)) {
            return null;
        }

        int size = size();
        assert (size > 0) : size;

        int keyIndex = indexOf(key, 0, size);
        if (keyIndex < 0) {
            // not present
            return null;
        }

        int capacity = capacity();
        V value = (V)this.elements[capacity + keyIndex];
        if (size == 1) {
            // last element removed -> go back to "default"
            this.elements = null;
        } else if (size - 1 <= CompactUtil.SMALL_SIZE_THRESHOLD) {
            // fast and simple, but won't scale for large sets
            int newCapacity = size - 1;
            // At or below the threshold the result is rebuilt exactly full, because size() on
            // small arrays trusts the capacity. For example, 17 entries in capacity 20 become a
            // capacity-16 array.
            Object[] newElements = new Object[2 * newCapacity];
            CompactUtil.arraycopyRemove(this.elements, 0, newElements, 0, size, keyIndex);
            // The value half is read from absolute index capacity + keyIndex and written starting
            // at newCapacity.
            CompactUtil.arraycopyRemove(this.elements, capacity, newElements, newCapacity, size, capacity + keyIndex);
            this.elements = newElements;
        } else {
            // The array is kept while more than half of it stays used: capacity 40 with 25 entries
            // leaves 24, which is more than 20, so entries shift in place.
            if (size - 1 > capacity / 2) {
                // do not reduce array
                if (keyIndex < size - 1) {
                    System.arraycopy(this.elements, keyIndex + 1, this.elements, keyIndex, size - keyIndex - 1);
                    System.arraycopy(this.elements, capacity + keyIndex + 1, this.elements, capacity + keyIndex, size
                            - keyIndex - 1);
                }
                // The freed last slot of each half is nulled so that the first-null search in
                // size() finds the new end.
                this.elements[size - 1] = null;
                this.elements[capacity + size - 1] = null;
            } else {
                // shrink the array, keeping 25% headroom
                int newCapacity = (size - 1) + ((size - 1) / 4);
                // Here size - 1 is at least 17, so newCapacity is at least 21. Since size - 1 is
                // at most capacity / 2, newCapacity stays below capacity. Example: capacity 40 and
                // size 21 give 20 + 5 = 25.
                assert (newCapacity < capacity) : newCapacity + ", " + capacity;
                assert (newCapacity > CompactUtil.SMALL_SIZE_THRESHOLD) : newCapacity;

                Object[] newElements = new Object[2 * newCapacity];
                CompactUtil.arraycopyRemove(this.elements, 0, newElements, 0, size, keyIndex);
                CompactUtil.arraycopyRemove(this.elements, capacity, newElements, newCapacity, size, capacity
                        + keyIndex);
                this.elements = newElements;
            }
        }
        return value;
    }

    @Override
    public void clear() {
        this.elements = null;
    }

    @Override
    public Set<K> keySet() {
        // The view holds the current array and size. A later put or remove that allocates a new
        // array does not show up in it.
        return new CompactUtil.ArrayBackedSet<K>(this.elements, 0, size());
    }

    @Override
    public Collection<V> values() {
        int capacity = capacity();
        // The value view spans [capacity, capacity + size) of the same array.
        return new CompactUtil.ArrayBackedCollection<V>(this.elements, capacity, capacity + size());
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new EntrySet<K, V>(this.elements, size());
    }

    private int capacity() {
        if (this.elements != null) {
            // An even length is what lets the array split into equal key and value halves.
            assert ((this.elements.length & 1) == 0) : this.elements.length;
            return this.elements.length / 2;
        } else {
            return 0;
        }
    }

    private int indexOf(Object key, int fromIndex, int toIndex) {
        // An empty map yields -1, which decodes to insertion point 0.
        return (this.elements != null) ? Arrays.binarySearch(this.elements, fromIndex, toIndex, key) : -1;
    }

    /**
     * Fixed view over the array and size passed at creation. Removal throws
     * UnsupportedOperationException.
     */
    private static class EntrySet<K, V> extends AbstractSet<Entry<K, V>> {
        private final Object[] elements;
        private final int size;

        public EntrySet(Object[] elements, int size) {
            this.elements = elements;
            this.size = size;
        }

        @Override
        public int size() {
            return this.size;
        }

        @Override
        public Iterator<Entry<K, V>> iterator() {
            return new EntrySetIterator<K, V>(this.elements, this.size);
        }

        @Override
        public boolean contains(Object o) {
            if ((this.elements == null) || !(o instanceof Entry)) {
                return false;
            }

            @SuppressWarnings("unchecked")
            Entry<K, V> entry = (Entry<K, V>)o;
            // The entry matches only if its key is found and its value equals the one at the same
            // offset in the value half.
            int index = Arrays.binarySearch(this.elements, 0, this.size, entry.getKey()); // faster implementation
                                                                                           // using a binary search
            return (index >= 0)
                    && ObjectUtils.equals(entry.getValue(), this.elements[(this.elements.length / 2) + index]);
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Each next() returns a fresh SimpleEntry, so setValue on it changes that entry only, not the
     * map.
     */
    private static class EntrySetIterator<K, V> implements Iterator<Entry<K, V>> {
        private final Object[] elements;
        private final int size;
        private int cursor;

        private EntrySetIterator(Object[] elements, int size) {
            this.elements = elements;
            this.cursor = 0;
            this.size = size;
        }

        @Override
        public boolean hasNext() {
            return this.cursor < this.size;
        }

        @Override
        @SuppressWarnings("unchecked")
        // cast to K and V
        public Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            K key = (K)this.elements[this.cursor];
            V value = (V)this.elements[capacity() + this.cursor];
            ++this.cursor;

            return new AbstractMap.SimpleEntry<K, V>(key, value);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * next() reaches this only when size > 0, which means the array was non-null when the
         * iterator was built.
         */
        private int capacity() {
            return this.elements.length / 2;
        }
    }
}
