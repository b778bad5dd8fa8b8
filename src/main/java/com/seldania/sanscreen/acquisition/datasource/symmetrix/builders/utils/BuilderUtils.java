/*
 * Converts decimal gigabyte strings to bytes with 1024-based multipliers, and holds two shared key
 * constants.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

public class BuilderUtils {

    public static final String VERSION = "version";
    public static final String EDIT = "edit";

    private BuilderUtils() {
    }

    public static long convertGBStringToByte(String gb) {
        // For example, "0.5" gives 536870912; the cast drops any fraction.
        return (long) (Double.valueOf(gb) * 1024 * 1024 * 1024 );
    }
}
