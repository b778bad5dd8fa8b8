/*
 * Static argument checks that throw IllegalArgumentException on failure. Each check has a form
 * taking a caller's message and a form with a fixed default message.
 */
package com.soltevo.oci.platform.common.util;

/**
 * Checks of arguments and state; a failed check throws IllegalArgumentException.
 */
public final class Assert {

    private Assert() {
    }

    public static void isLegal(boolean condition) {
        isLegal(condition, "illegal argument");
    }

    public static void isLegal(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * isNotNull also throws IllegalArgumentException, not NullPointerException.
     */
    public static void isNotNull(Object object) {
        isNotNull(object, "null argument");
    }

    public static void isNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
