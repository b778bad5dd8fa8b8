package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Joiner;
import com.google.common.collect.Ordering;
import com.google.common.io.BaseEncoding;
import com.seldania.sanscreen.acquisition.schema.Key;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A multipart key used for comparison purposes.  These keys should always be memory based
 * objects and not an explicit part of the SanScreen XML schema.
 *
 * @param <K> key class used as a type
 */
public abstract class MultiPartKey<K extends MultiPartKey> implements Key<K> {
    /**
     * Because we have nulls in our keys, we need to perform a nulls first comparison of each part of the key
     */
    private static final Comparator<Iterable<Comparable>> PARTS_COMPARATOR = Ordering.natural().nullsFirst().lexicographical();

    /**
     * UTF-8 fixes the bytes that are hashed, so the digest does not depend on the platform default
     * charset.
     */
    private static final Charset HASHING_CHARSET = StandardCharsets.UTF_8;

    /**
     * When null, toString never hashes. When set, it is the length above which the joined text is
     * replaced by its digest.
     */
    protected Long maxLength;

    protected abstract List<Comparable> getParts();

    /**
     * Keys equal only when they are of the same concrete class and have equal part lists, in
     * order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return this.getParts().equals(((MultiPartKey) o).getParts());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getParts());
    }

    /**
     * Compares parts pairwise, with null before any value. A shorter list that is a prefix of a
     * longer one sorts first.
     */
    @Override
    public int compareTo(K key) {
        return PARTS_COMPARATOR.compare(this.getParts(), key.getParts());
    }

    @Override
    public String toString() {
        String retval = Joiner.on(getSeparator()).useForNull("null").join(this.getParts());
        // With a maxLength of 10, "a:b:c" (5 chars) is returned as is. Longer text becomes its MD5
        // as 32 lower-case hex chars.
        if ((this.maxLength != null) && (retval.length() > this.maxLength)) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                // This should NEVER happen
                throw new IllegalArgumentException(e);
            }
            byte[] result = md.digest(retval.getBytes(HASHING_CHARSET));
            return BaseEncoding.base16().lowerCase().encode(result);
        } else {
            return retval;
        }
    }

    /**
     * Subclasses may override this to change how parts are joined in toString.
     */
    protected String getSeparator() {
        return ":";
    }
}
