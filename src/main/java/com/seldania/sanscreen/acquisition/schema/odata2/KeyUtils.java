/*
 * Joins key parts into one string with ':' between them and writes any null part as an empty
 * string, so concat("a", null, "c") gives "a::c" and concat("S1", "vol0", "q1") gives
 * "S1:vol0:q1".
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.google.common.base.Joiner;

/**
 * Utility class to help create or extract key elements.
 */
public class KeyUtils {

    public static final char KEY_DELIM = ':';

    private static final Joiner KEY_JOINER = Joiner.on(KEY_DELIM).useForNull("");

    private KeyUtils() {
    }

    public static String concat(String key1, String key2) {
        return KEY_JOINER.join(key1, key2);
    }

    public static String concat(String key1, String key2, String... keys) {
        // The cast hands the extra keys to Joiner as its rest array, so each one becomes a
        // separate part.
        return KEY_JOINER.join(key1, key2, (Object[]) keys);
    }

    public static String concat(Object key1, Object key2) {
        return KEY_JOINER.join(key1, key2);
    }

    public static String concat(Object key1, Object key2, Object... keys) {
        return KEY_JOINER.join(key1, key2, keys);
    }
}
