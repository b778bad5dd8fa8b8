package com.seldania.commons.util;

import java.util.Objects;

/**
 * Null-safe helpers on objects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or they are equal.
     */
    public static boolean isEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
}
