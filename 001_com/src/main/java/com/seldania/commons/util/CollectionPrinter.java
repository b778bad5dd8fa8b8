package com.seldania.commons.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * Prints the elements of a collection or array one after the other, split by a separator. A null
 * collection prints as the empty text, a null element as "null".
 */
public class CollectionPrinter {

    /** Compact form, for texts that are read back: "a,b,c". */
    public static final CollectionPrinter STRING = new CollectionPrinter(",");

    /** Forms for display: "a, b, c". */
    public static final CollectionPrinter STRING_DISPLAY = new CollectionPrinter(", ");
    public static final CollectionPrinter INTEGER_DISPLAY = new CollectionPrinter(", ");
    public static final CollectionPrinter LONG_DISPLAY = new CollectionPrinter(", ");

    private final String separator;

    public CollectionPrinter(String separator) {
        this.separator = separator;
    }

    public String toString(Collection<?> elements) {
        if (elements == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Object element : elements) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(element);
        }
        return text.toString();
    }

    public String toString(Object[] elements) {
        return elements == null ? "" : toString(Arrays.asList(elements));
    }
}
