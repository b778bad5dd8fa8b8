package com.seldania.commons.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * Prints the elements of a collection or array one after the other, split by a separator (", "
 * unless another is given). A null collection prints as the empty text, a null element as "null".
 */
public class CollectionPrinter<T> {

    /** Compact form, for texts that are read back: "a,b,c". */
    public static final CollectionPrinter<String> STRING = new CollectionPrinter<String>(",");

    /** Forms for display: "a, b, c". */
    public static final CollectionPrinter<String> STRING_DISPLAY = new CollectionPrinter<String>();
    public static final CollectionPrinter<Integer> INTEGER_DISPLAY = new CollectionPrinter<Integer>();
    public static final CollectionPrinter<Long> LONG_DISPLAY = new CollectionPrinter<Long>();

    private final String separator;

    public CollectionPrinter() {
        this(", ");
    }

    public CollectionPrinter(String separator) {
        this.separator = separator;
    }

    public String toString(Collection<? extends T> elements) {
        if (elements == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (T element : elements) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(element);
        }
        return text.toString();
    }

    public String toString(T[] elements) {
        return elements == null ? "" : toString(Arrays.asList(elements));
    }
}
