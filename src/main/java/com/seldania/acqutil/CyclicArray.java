/*
 * Fixed-capacity collection that keeps the most recent additions: once full, each add replaces the
 * oldest element, first passing it to the overridable onOverwrite hook. end marks the next slot to
 * write and size counts valid elements, and the iterator, toArray and contains all walk from
 * oldest to newest, starting size slots behind end. Nulls are rejected and removal is unsupported.
 */
package com.seldania.acqutil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * CylicArray implements a fixed array of the requested size,
 * when trying to insert more elements that the array size, the array
 * will roll over.
 */
@SuppressWarnings("unused")
public class CyclicArray<Element> implements Collection<Element> {

    /**
     * Backing storage; after clear, slots still hold their old references until they are
     * overwritten.
     */
    private Element[] elements;
    /**
     * Next slot to write; once the array is full it is also the oldest element.
     */
    private int end = 0;
    /**
     * Number of valid elements, never above the capacity.
     */
    private int size = 0;


    @SuppressWarnings("unchecked")
    public CyclicArray(int length){
        elements = (Element[])(new Object[length]);
    }

    @Override
    public boolean add(Element element) {
        if (element == null) {
            throw new IllegalArgumentException("Element is null");
        }

        // Full means the slot at end holds the oldest element: with capacity 3 holding a, b, c and
        // end 0, adding d reports a to onOverwrite and moves end to 1.
        if (size >= elements.length) {
            onOverwrite(elements[end]);
        }
        elements[end] = element;
        end = (end + 1) % elements.length;

        if (size < elements.length) {
            size++;
        }

        return true;
    }

    /***
     * Callback when an existing value is overwritten
     * @param e The old value of the element overwritten
     */
    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    protected void onOverwrite(Element e) {
    }

    @Override
    public int size() {
        return size;
    }

    /***
     *
     * @return The max number of elements which can be stored
     */
    @SuppressWarnings("WeakerAccess")
    public int maxSize() {return elements.length;}

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public boolean contains(Object o) {
        Iterator<Element> it = iterator();
        while (it.hasNext()) {
            Element element = it.next();
            if (element.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clear() {
        // Only the counters reset; old references stay in the array and still count in equals and
        // hashCode.
        end = 0;
        size = 0;
    }

    @SuppressWarnings("unchecked")
    public void reset(int length) {
        end = 0;
        size = 0;
        // Replaces storage with the new capacity, dropping all elements without calling
        // onOverwrite.
        elements = (Element[])(new Object[length]);
    }

    @Override
    public Iterator<Element> iterator() {
        return new CyclicIterator();
    }

    @Override
    public Object[] toArray() {
        Object[] a = new Object[size()];
        return toArray(a);
    }

    /***
     *
     * @param a Copies the elements of the collection to array
     * @throws ArrayIndexOutOfBoundsException if the array provided is not large enough
     * @param <T> The type of the elements in the array
     * @return The provided array after the copy
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] a) {
        // Fills a from index 0, oldest first; slots of a past size are left untouched.
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext())
            a[i++] = (T) it.next();
        return a;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object o : c)
            if (!contains(o))
                return false;
        return true;
    }

    @Override
    @SuppressWarnings("StandardVariableNames")
    public boolean addAll(Collection<? extends Element> c) {
        // Returns true even when c is empty; a null in c throws after the earlier elements were
        // already added.
        for (Element element : c) add(element);
        return true;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Cannot remove elements from cyclic array");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Cannot remove elements from cyclic array");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Cannot remove elements from cyclic array");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        @SuppressWarnings("unchecked") CyclicArray<Element> that = (CyclicArray<Element>) o;

        // Equality compares the write position and the whole backing array, including slots
        // outside the valid range, but not size.
        if (end != that.end) {
            return false;
        }
        if (!Arrays.equals(elements, that.elements)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = end;
        result = 37 * result + Arrays.hashCode(elements);
        return result;
    }

    private class CyclicIterator implements Iterator<Element> {

        int currLoc;
        int leftToRead;

        public CyclicIterator() {
            leftToRead = size();
            // Starts at the oldest element; adding the length keeps the operand non-negative. With
            // capacity 4, end 1 and size 3, reading starts at 2 and visits 2, 3, 0.
            currLoc = (end - leftToRead + elements.length) % elements.length;
        }

        @Override
        public boolean hasNext() {
            return leftToRead > 0;
        }

        @Override
        public Element next() {
            if (leftToRead <= 0) {
                throw new IndexOutOfBoundsException();
            }
            leftToRead--;

            return elements[currLoc++ % elements.length];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove elements from cyclic array");
        }
    }
}
