/*
 * Keeps a sorted set of non-null, mutually comparable elements in one Object array in ascending
 * natural order, using binary search for contains and for insert positions. Up to
 * SMALL_SIZE_THRESHOLD elements the array is exactly full and is rebuilt on every add or remove.
 * Above that, add grows it by a quarter when full and otherwise shifts in place, while remove
 * shifts in place and nulls the freed tail slot. size() is recomputed from the array each time.
 * addAll with two or more elements sorts and de-duplicates them, then merges them into a new
 * exactly sized array.
 */
package com.seldania.sanscreen.acquisition.datasource.util.collect;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

import org.apache.commons.lang3.ObjectUtils;

public class CompactSortedSet<E> extends AbstractSet<E> implements SortedSet<E>, Serializable {
    /**
     * Null means empty. Otherwise elements fill [0, size) in order, and a null tail can appear
     * only when the length exceeds the threshold.
     */
    private Object[] elements = null;

    public CompactSortedSet() {
    }

    public CompactSortedSet(Collection<? extends E> c) {
        // Starts from the empty state and builds the array through the bulk merge path.
        addAll(c);
    }

    @Override
    public int size() {
        if (this.elements == null) {
            return 0;
        } else {
            int length = this.elements.length;
            if (length <= CompactUtil.SMALL_SIZE_THRESHOLD) {
                // small arrays are always exactly filled
                return length;
            } else {
                // larger array -> may have a null tail
                return CompactUtil.indexOfFirstNull(this.elements, 0, length);
            }
        }
    }

    // faster implementation of {@link #contains(Object)} using a binary search
    @Override
    public boolean contains(Object obj) {
        // A null element is reported absent without searching.
        return ((obj != null) && (indexOf(obj, 0, size()) >= 0));
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator holds the current array and size. Its remove, set and add throw
        // UnsupportedOperationException.
        return new CompactUtil.ArrayIterator<E>(this.elements, 0, size());
    }

    @Override
    public Object[] toArray() {
        int size = size();
        Object[] result = new Object[size];
        // When the set is empty the array may be null, and System.arraycopy rejects a null source.
        if (size > 0) {
            System.arraycopy(this.elements, 0, result, 0, size);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    // cast to T[]
    public <T> T[] toArray(T[] a) {
        int size = size();
        if (size > 0) {
            if (a.length < size) {
                // target array too short
                return (T[])Arrays.copyOf(this.elements, size, a.getClass());
            } else {
                // array too long or just right
                System.arraycopy(this.elements, 0, a, 0, size);
                if (a.length > size) {
                    // A null right after the last element marks the end for the caller, as the
                    // Collection.toArray contract describes.
                    a[size] = null;
                }
                return a;
            }
        } else {
            return a;
        }
    }

    @Override
    public boolean add(E e) {
        if (e == null) {
            throw new NullPointerException("null elements not allowed");
        }

        int size = size();
        // Size 0 covers the null array, so the first add allocates a one-element array.
        if (size == 0) {
            // still empty
            this.elements = new Object[] { e };
            return true;
        }

        int index = indexOf(e, 0, size); // faster implementation using a binary search
        if (index >= 0) {
            // already present
            return false;
        }

        // convert insert pos to naive value
        index = -index - 1;

        // Below the threshold the array grows by exactly one slot, preserving the exact-fill
        // invariant.
        if (size < CompactUtil.SMALL_SIZE_THRESHOLD) {
            // fast and simple, but won't scale for large sets
            Object[] newElements = new Object[size + 1];
            CompactUtil.arraycopyInsert(this.elements, 0, newElements, 0, size, e, index);
            this.elements = newElements;
        } else {
            if (size + 1 > this.elements.length) {
                // need to expand
                Object[] newElements = new Object[this.elements.length + (this.elements.length / 4)];
                CompactUtil.arraycopyInsert(this.elements, 0, newElements, 0, size, e, index);
                this.elements = newElements;
            } else {
                // The null slot at index size absorbs the shift of the tail.
                if (index < size) {
                    System.arraycopy(this.elements, index, this.elements, index + 1, size - index);
                }
                this.elements[index] = e;
            }
        }
        return true;
    }

    @Override
    public boolean remove(Object obj) {
        // Null or empty returns false without searching.
        if ((obj == null) || (this.elements == null)) {
            return false;
        }

        int size = size();
        int index = indexOf(obj, 0, size);
        if (index < 0) {
            // not present
            return false;
        }

        if (size == 1) {
            // last element removed -> go back to "default"
            this.elements = null;
        } else if (size - 1 <= CompactUtil.SMALL_SIZE_THRESHOLD) {
            // fast and simple, but won't scale for large sets
            Object[] newElements = new Object[size - 1];
            // Dropping to the threshold or below yields an exact array again, which size() relies
            // on for small lengths.
            CompactUtil.arraycopyRemove(this.elements, 0, newElements, 0, size, index);
            this.elements = newElements;
        } else {
            // On this path the array never shrinks. The tail moves down one slot and the freed
            // last slot is nulled so that size() sees the new end.
            if (index < size - 1) {
                System.arraycopy(this.elements, index + 1, this.elements, index, size - index - 1);
            }
            this.elements[size - 1] = null;
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        // One incoming element goes through add. Two or more are merged in bulk.
        int cSize = c.size();
        if (cSize == 0) {
            // nothing to do
            return false;
        } else if (cSize == 1) {
            // simple insert
            return add(c.iterator().next());
        }

        // remove duplicates and sort
        Object[] addedElements = new Object[cSize];
        // The array is exactly cSize long, so toArray fills it in place.
        c.toArray(addedElements);
        // Sorting uses natural order, so every element must be Comparable.
        Arrays.sort(addedElements);

        // Compacts distinct values to the front: sorted [1, 3, 3, 5] becomes [1, 3, 5] with cSize
        // 3.
        Object lastObj = addedElements[0];
        int index = 1;
        for (int i = 1; i < cSize; ++i) {
            Object currentObj = addedElements[i];
            if (ObjectUtils.compare((Comparable<Object>)lastObj, (Comparable<Object>)currentObj) != 0) {
                addedElements[index++] = currentObj;
            }
            lastObj = currentObj;
        }
        cSize = index;

        int size = size();
        if (size == 0) {
            // still empty
            if (addedElements.length == cSize) {
                this.elements = addedElements;
            } else {
                this.elements = new Object[cSize];
                System.arraycopy(addedElements, 0, this.elements, 0, cSize);
            }
            return true;
        }

        // merge arrays
        Object[] mergedElements = new Object[size + cSize];
        // Standard merge of two sorted runs. On a tie the element already in the set is kept and
        // both cursors advance.
        Object[] elements = this.elements;
        index = 0;
        int index1 = 0;
        int index2 = 0;
        while ((index1 < size) && (index2 < cSize)) {
            int cmp = ObjectUtils.compare((Comparable<Object>)elements[index1],
                    (Comparable<Object>)addedElements[index2]);
            if (cmp < 0) {
                // smaller element already in this
                mergedElements[index++] = elements[index1];
                ++index1;
            } else if (cmp > 0) {
                // smaller element from c
                mergedElements[index++] = addedElements[index2];
                ++index2;
            } else {
                // same
                mergedElements[index++] = elements[index1];
                ++index1;
                ++index2;
            }
        }
        // At most one run has elements left, and they are already larger than everything merged so
        // far.
        if (index1 < size) {
            System.arraycopy(elements, index1, mergedElements, index, size - index1);
            index += (size - index1);
        } else if (index2 < cSize) {
            System.arraycopy(addedElements, index2, mergedElements, index, cSize - index2);
            index += (cSize - index2);
        }

        // Either result has no null tail, so size() returns its length. Example: {1, 3} plus [3,
        // 5] merges to 1, 3, 5, so index is 3, below the length of 4. The array is trimmed and the
        // call returns true, since 3 > 2. {1, 3, 5} plus [3, 5] gives 3 > 3, which is false.
        if (mergedElements.length == index) {
            this.elements = mergedElements;
            return true;
        } else {
            Object[] newElements = new Object[index];
            System.arraycopy(mergedElements, 0, newElements, 0, index);
            this.elements = newElements;
            return (index > size);
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.elements = null;
    }

    // natural ordering
    @Override
    public Comparator<? super E> comparator() {
        return null;
    }

    @Override
    public SortedSet<E> subSet(E fromElement, E toElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SortedSet<E> headSet(E toElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SortedSet<E> tailSet(E fromElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    @SuppressWarnings("unchecked")
    // cast to E
    public E first() {
        if (isEmpty()) {
            throw new NoSuchElementException("Empty set");
        }
        return (E)this.elements[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    // cast to E
    public E last() {
        if (isEmpty()) {
            throw new NoSuchElementException("Empty set");
        }
        // size() rather than the array length, because a large array may end in nulls.
        return (E)this.elements[this.size() - 1];
    }

    private int indexOf(Object obj, int fromIndex, int toIndex) {
        // An empty set yields -1, which decodes to insertion point 0.
        return (this.elements != null) ? Arrays.binarySearch(this.elements, fromIndex, toIndex, obj) : -1;
    }
}
