/*
 * Shared array helpers and read-only views for the compact sorted set and map. arraycopyInsert and
 * arraycopyRemove copy a run of a source array into a destination while adding or dropping one
 * slot. indexOfFirstNull finds where the occupied prefix of a null-padded array ends.
 * ArrayBackedSet, ArrayBackedCollection and ArrayIterator expose a fixed [fromIndex, toIndex)
 * range of an array without copying it. Their own remove methods, and the iterator's remove, set
 * and add, throw UnsupportedOperationException.
 */
package com.seldania.sanscreen.acquisition.datasource.util.collect;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class CompactUtil {

    /**
     * Collections with at most this many elements are kept in exactly sized arrays. Larger ones
     * grow by a quarter and may carry a null tail.
     */
    static final int SMALL_SIZE_THRESHOLD = 16;

    private CompactUtil() {
    }

    /**
     * Same functionality as
     * {@link System#arraycopy(Object, int, Object, int, int)} but inserting an
     * element at the same time. The inserted element ends up at the destination
     * position corresponding to {@code insertSrcPos}; elements from that position
     * on get shifted upwards.
     */
    public static void arraycopyInsert(Object[] src, int srcPos, Object[] dst, int dstPos, int length, Object element,
            int insertSrcPos) {
        // insertSrcPos is an absolute source index in [srcPos, srcPos + length]. The upper end
        // appends after the copied run.
        if ((insertSrcPos < srcPos) || (insertSrcPos > srcPos + length)) {
            throw new IndexOutOfBoundsException("Invalid newElementSrcPos: " + insertSrcPos);
        }
        // Copies the part before the insert point, then the rest shifted up one slot, then writes
        // the element into the gap. Example: src [A, C], srcPos 0, length 2, insertSrcPos 1 gives
        // dst [A, B, C].
        if (insertSrcPos > srcPos) {
            System.arraycopy(src, srcPos, dst, dstPos, insertSrcPos - srcPos);
        }
        if (insertSrcPos < srcPos + length) {
            System.arraycopy(src, insertSrcPos, dst, dstPos + (insertSrcPos - srcPos) + 1, length - insertSrcPos
                    + srcPos);
        }
        dst[dstPos + (insertSrcPos - srcPos)] = element;
    }

    /**
     * Same functionality as
     * {@link System#arraycopy(Object, int, Object, int, int)} but leaving out
     * one element ({@code removeSrcPos}) from the source array.
     */
    public static void arraycopyRemove(Object[] src, int srcPos, Object[] dst, int dstPos, int length, int removeSrcPos) {
        // removeSrcPos is an absolute source index within the copied run.
        if ((removeSrcPos < srcPos) || (removeSrcPos > srcPos + length)) {
            throw new IndexOutOfBoundsException("Invalid exceptPos: " + removeSrcPos);
        }
        if (removeSrcPos > srcPos) {
            System.arraycopy(src, srcPos, dst, dstPos, removeSrcPos - srcPos);
        }
        if (removeSrcPos < srcPos + length) {
            // The part after the removed slot is copied one position lower to close the gap.
            // Example: src [A, B, C], removeSrcPos 1 gives dst [A, C].
            System.arraycopy(src, removeSrcPos + 1, dst, dstPos + (removeSrcPos - srcPos), length - removeSrcPos
                    + srcPos - 1);
        }
    }

    // binary search for the first null, assuming nulls only occur at the tail of the range
    static int indexOfFirstNull(Object[] a, int fromIndex, int toIndex) {
        // The search narrows on the boundary between non-null and null. For [a, b, c, null, null]:
        // mid 2 is non-null, so low becomes 3; mid 3 is null, so high becomes 2; the result is 3.
        // With no nulls the result is toIndex, and with all nulls it is fromIndex.
        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (a[mid] == null) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return high + 1;
    }

    /**
     * contains uses binary search, so the range must be sorted, as the map's key half is.
     */
    static class ArrayBackedSet<E> extends AbstractSet<E> {
        private final Object[] elements;
        private final int fromIndex;
        private final int toIndex;

        public ArrayBackedSet(Object[] elements, int fromIndex, int toIndex) {
            this.elements = elements;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        @Override
        public int size() {
            // A null array counts as empty, whatever the bounds.
            return (this.elements == null) ? 0 : this.toIndex - this.fromIndex;
        }

        @Override
        public Iterator<E> iterator() {
            return new ArrayIterator<E>(this.elements, this.fromIndex, this.toIndex);
        }

        @Override
        public boolean contains(Object o) {
            return ((this.elements != null) && (Arrays.binarySearch(this.elements, this.fromIndex, this.toIndex, o) >= 0));
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * contains is inherited from AbstractCollection and scans linearly, which suits the unsorted
     * value half.
     */
    static class ArrayBackedCollection<E> extends AbstractCollection<E> {
        private final Object[] elements;
        private final int fromIndex;
        private final int toIndex;

        public ArrayBackedCollection(Object[] elements, int fromIndex, int toIndex) {
            this.elements = elements;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        @Override
        public int size() {
            return (this.elements == null) ? 0 : this.toIndex - this.fromIndex;
        }

        @Override
        public Iterator<E> iterator() {
            return new ArrayIterator<E>(this.elements, this.fromIndex, this.toIndex);
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * nextIndex and previousIndex report absolute array positions, so over a range starting at
     * fromIndex they start at fromIndex, not 0.
     */
    static class ArrayIterator<E> implements ListIterator<E> {
        private final Object[] elements;
        private final int fromIndex;
        private final int toIndex;
        private int cursor;

        /*
         * package
         */ArrayIterator(Object[] elements, int fromIndex, int toIndex) {
            this.elements = elements;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
            this.cursor = fromIndex;
        }

        @Override
        public boolean hasNext() {
            return this.cursor < this.toIndex;
        }

        @Override
        public boolean hasPrevious() {
            return this.cursor > this.fromIndex;
        }

        @Override
        @SuppressWarnings("unchecked")
        // cast  to E
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Post-increment here and pre-decrement in previous() mean that next() followed by
            // previous() returns the same element.
            return (E)this.elements[this.cursor++];
        }

        @Override
        @SuppressWarnings("unchecked")
        // cast  to E
        public E previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            return (E)this.elements[--this.cursor];
        }

        @Override
        public int nextIndex() {
            return this.cursor;
        }

        @Override
        public int previousIndex() {
            return this.cursor - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(E e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(E e) {
            throw new UnsupportedOperationException();
        }
    }
}
