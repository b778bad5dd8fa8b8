/*
 * Interns strings in one static ConcurrentHashMap shared by every thread of the process.
 */
package com.soltevo.oci.platform.common.table;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one shared instance of each text, so that the many equal texts read for objects (names,
 * attribute values) take memory once.
 */
public final class StringCache {

    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<String, String>();

    private StringCache() {
    }

    /**
     * The shared instance equal to the text; null for null.
     */
    public static String get(String text) {
        if (text == null) {
            return null;
        }
        // putIfAbsent returns the earlier instance or null. So the first new String("a") is stored
        // and returned, and any later equal string gets that first instance back.
        String cached = CACHE.putIfAbsent(text, text);
        return cached != null ? cached : text;
    }
}
