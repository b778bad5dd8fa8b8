/*
 * Static helpers that render, order, compare and hash nodes by their one, two or three primary
 * keys. The toString overloads join key values with separators, writing "null" for a missing key.
 * The comparators and equals overloads judge nodes by key values alone, checking key1 first, then
 * key2, then key3. hashCode uses key1 only, which stays consistent with every equals overload here
 * because each of them requires equal key1 values.
 */
package com.seldania.sanscreen.acquisition.schema2.collect;

import java.util.Comparator;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class NkeyUtils
{
    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private NkeyUtils()
    {
    }

    public static String toString(Keyable1<?> keyable1)
    {
        return Objects.toString(keyable1.getKey1(), "null");
    }

    public static String toString(Keyable2<?, ?> keyable2)
    {
        return toString(keyable2, ":");
    }

    /**
     * A null or empty separator is left out entirely, so keys "a" and "b" give "a:b" with ":" but
     * "ab" with "" or null.
     */
    public static String toString(Keyable2<?, ?> keyable2, final String separator)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(Objects.toString(keyable2.getKey1(), "null"));

        if (StringUtils.isNotEmpty(separator))
        {
            buf.append(separator);
        }

        buf.append(Objects.toString(keyable2.getKey2(), "null"));
        return buf.toString();
    }

    public static String toString(Keyable3<?, ?, ?> keyable3)
    {
        return toString(keyable3, ":", ":");
    }

    /**
     * Each separator is checked on its own; with separator1 ":" and separator2 null, keys 1, null,
     * 3 give "1:null3".
     */
    public static String toString(Keyable3<?, ?, ?> keyable3, final String separator1, final String separator2)
    {
        StringBuilder buf = new StringBuilder();
        buf.append(Objects.toString(keyable3.getKey1(), "null"));

        if (StringUtils.isNotEmpty(separator1))
        {
            buf.append(separator1);
        }

        buf.append(Objects.toString(keyable3.getKey2(), "null"));

        if (StringUtils.isNotEmpty(separator2))
        {
            buf.append(separator2);
        }

        buf.append(Objects.toString(keyable3.getKey3(), "null"));
        return buf.toString();
    }

    /**
     * A null node sorts before any non-null node, and ObjectUtils.compare likewise puts a null key
     * before a non-null key, so null nodes and null keys do not throw here.
     */
    public static final Comparator<Keyable1> KEYABLE1_COMPARATOR = (a, b) -> {
        if (a == b)
        {
            return 0;
        }
        else if (a == null)
        {
            return -1;
        }
        else if (b == null)
        {
            return 1;
        }

        return ObjectUtils.compare(a.getKey1(), b.getKey1());
    };

    /**
     * Orders by key1 and looks at key2 only on a tie: (1, "c") sorts before (2, "a"), while (1,
     * "b") sorts before (1, "c").
     */
    public static final Comparator<Keyable2> KEYABLE2_COMPARATOR = (a, b) -> {
        if (a == b)
        {
            return 0;
        }
        else if (a == null)
        {
            return -1;
        }
        else if (b == null)
        {
            return 1;
        }

        int cmp = ObjectUtils.compare(a.getKey1(), b.getKey1());

        if (cmp != 0)
        {
            return cmp;
        }

        return ObjectUtils.compare(a.getKey2(), b.getKey2());
    };

    public static final Comparator<Keyable3> KEYABLE3_COMPARATOR = (a, b) -> {
        if (a == b)
        {
            return 0;
        }
        else if (a == null)
        {
            return -1;
        }
        else if (b == null)
        {
            return 1;
        }

        int cmp = ObjectUtils.compare(a.getKey1(), b.getKey1());

        if (cmp != 0)
        {
            return cmp;
        }

        // Reached only when the key1 values compare equal; key3 decides only if key2 also ties.
        cmp = ObjectUtils.compare(a.getKey2(), b.getKey2());

        if (cmp != 0)
        {
            return cmp;
        }

        return ObjectUtils.compare(a.getKey3(), b.getKey3());
    };

    /**
     * Two null nodes are equal, and a null and a non-null node are not; otherwise only key1 is
     * compared, with Objects.equals.
     */
    @SuppressWarnings("rawtypes")
    public static boolean equals(Keyable1 a, Keyable1 b)
    {
        if (a == b)
        {
            return true;
        }
        else if (a == null || b == null)
        {
            return false;
        }

        return Objects.equals(a.getKey1(), b.getKey1());
    }

    @SuppressWarnings({"rawtypes"})
    public static boolean equals(Keyable2 a, Keyable2 b)
    {
        if (a == b)
        {
            return true;
        }
        else if (a == null || b == null)
        {
            return false;
        }

        return Objects.equals(a.getKey1(), b.getKey1()) && Objects.equals(a.getKey2(), b.getKey2());
    }

    @SuppressWarnings({"rawtypes"})
    public static boolean equals(Keyable3 a, Keyable3 b)
    {
        if (a == b)
        {
            return true;
        }
        else if (a == null || b == null)
        {
            return false;
        }

        return Objects.equals(a.getKey1(), b.getKey1()) && Objects.equals(a.getKey2(), b.getKey2())
                && Objects.equals(a.getKey3(), b.getKey3());
    }

    /**
     * Returns 0 for a null node or a null key1, otherwise the key1 hash, so nodes that are equal
     * under any equals overload here hash alike.
     */
    public static <T1 extends Comparable<? super T1>> int hashCode(Keyable1<T1> k1)
    {
        return (k1 == null || k1.getKey1() == null) ? 0 : k1.getKey1().hashCode();
    }
}
