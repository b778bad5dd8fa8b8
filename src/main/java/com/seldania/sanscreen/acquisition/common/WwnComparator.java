package com.seldania.sanscreen.acquisition.common;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders WWNs by their hexadecimal digits, ignoring case and the separators between the bytes, so
 * "50:0A:09:81" and "500a0981" compare equal.
 */
public final class WwnComparator implements Comparator<String> {

    public static final WwnComparator INSTANCE = new WwnComparator();

    private WwnComparator() {
    }

    @Override
    public int compare(String wwn1, String wwn2) {
        return normalize(wwn1).compareTo(normalize(wwn2));
    }

    private static String normalize(String wwn) {
        return wwn.replaceAll("[:\\-. ]", "").toLowerCase(Locale.ROOT);
    }
}
