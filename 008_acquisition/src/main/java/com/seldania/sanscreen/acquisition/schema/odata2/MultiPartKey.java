/*
 * Provides a base for keys made of an ordered list of parts. Equality, hashing, ordering and the
 * string form are all derived from the list that the subclass returns from getParts. Two keys are
 * equal only when they have the same runtime class and equal part lists.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Joiner;
import com.google.common.collect.Ordering;
import com.seldania.sanscreen.acquisition.schema.Key;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public abstract class MultiPartKey<K extends MultiPartKey> implements Key<K> {

    /**
     * Parts are compared pairwise, and null sorts before any value. When one list is a prefix of
     * the other, the shorter one sorts first, so [a] < [a, b] and [null] < [a].
     */
    private static final Comparator<Iterable<Comparable>> PARTS_COMPARATOR = Ordering.<Comparable>natural().nullsFirst().lexicographical();

    protected abstract List<Comparable> getParts();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiPartKey that = (MultiPartKey) o;

        return getParts().equals(that.getParts());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParts());
    }

    @Override
    public int compareTo(K key) {
        return PARTS_COMPARATOR.compare(getParts(), key.getParts());
    }

    @Override
    public String toString() {
        // With parts ["s", null, "v"] and the default separator, this yields "s:null:v".
        return Joiner.on(getSeparator()).useForNull("null").join(getParts());
    }

    protected String getSeparator() {
        return ":";
    }
}
