package com.seldania.sanscreen.acquisition.buildtools.util;

import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TextUtils {

    private TextUtils() {
        // utility class not to be instantiated
    }

    /**
     * Takes cells, identified as first level elements of <code>List&lt;String[]&gt;</code> and tabulates them
     * in place. Whitespaces are appended to short cell values so as to make the cell as long as the longest value
     * in its column; null cells become empty strings before padding. The last column is left untouched.
     *
     * @param lines the rows of cells; every row must have as many cells as the first one
     */
    public static void tabulate(List<String[]> lines) {
        if (lines == null || lines.isEmpty()) {
            return;
        }

        // The column count comes from the first row. Every row is checked before any cell is
        // padded, so a bad row throws without the list having been changed.
        int colCount = lines.get(0).length;
        int[] cellSizes = new int[colCount];
        for (String[] line : lines) {
            if (line.length != colCount) {
                throw new IllegalArgumentException(
                        "Unexpected number of cells on line: " + StringUtils.join(line, '|'));
            }

            for (int col = 0; col < colCount; col++) {
                String cell = line[col];
                // StringUtils.length counts null as 0.
                cellSizes[col] = Math.max(cellSizes[col], StringUtils.length(cell));
            }
        }

        // make (if necessary) every single line align with {cellSizes}
        for (String[] line : lines) {
            for (int col = 0; col < colCount - 1; col++) { // exclude the last column, i.e. do not pad that one
                // padEnd never truncates. For a column holding "ab" and "abcd", "ab" becomes "ab"
                // followed by two spaces.
                line[col] = Strings.padEnd(Strings.nullToEmpty(line[col]), cellSizes[col], ' ');
            }
        }
    }

    /**
     * Accepts ASCII hex digits only, in either letter case.
     */
    public static boolean isHexChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

}
