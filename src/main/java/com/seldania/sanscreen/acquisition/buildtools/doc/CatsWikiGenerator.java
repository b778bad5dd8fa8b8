/*
 * Reads a capacity-counter CSV and prints wiki markup to standard output. The first table lists
 * four chosen columns for each row that has a REST name, in file order. The same rows are
 * collected in a sorted multimap during that pass and then printed again, grouped by lower-cased
 * type and sorted by REST name, with unit, type and range cells added. A last line gives the
 * number of rows kept.
 */
package com.seldania.sanscreen.acquisition.buildtools.doc;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.seldania.sanscreen.acquisition.util.reader.CsvFileReader;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.parser.ParseException;

public class CatsWikiGenerator {
    /**
     * Source columns copied into each row array, in this order: row[0] is column 0, row[1] column
     * 1, row[2] column 3 and row[3] column 6.
     */
    private final static int[] COLUMN_INDICES = {0, 1, 3, 6};

    public static void generate(File csvFile) throws IOException {
        try (CsvFileReader reader = new CsvFileReader(csvFile, StandardCharsets.UTF_8)) {
            // The list is taken once and read again after each readLine call, so every row is read
            // through this same list.
            ArrayList<String> line = reader.getLine();
            if (!reader.readLine()) {
                throw new EOFException("CSV file headers not found");
            }
            System.out.println("{| class=\"wikitable\" style=\"vertical-align:text-top;\"");
            System.out.println("|-");
            for (int index : COLUMN_INDICES) {
                System.out.println("! " + line.get(index));
            }
            System.out.println("");


            // Rows grouped by lower-cased component type
            int count = 0;
            // Tree keys put the per-type sections in natural string order. A key keeps every row
            // put under it, duplicates included.
            ListMultimap<String, String[]> multimap = MultimapBuilder.treeKeys().arrayListValues(4).build();
            while (reader.readLine()) {
                String restName = line.get(3);
                // Rows with a blank column 3 get no cell in either listing and are not counted.
                if (StringUtils.isBlank(restName)) {
                    // not implemented
                    continue;
                }
                String[] row = new String[COLUMN_INDICES.length];
                int rowIndex = 0;
                System.out.println("|-");
                for (int index : COLUMN_INDICES) {
                    String value = line.get(index).trim();
                    System.out.println("| " + value);
                    row[rowIndex++] = value;
                }
                multimap.put(row[0].toLowerCase(), row);
                ++count;
            }
            System.out.println("|}");

            for (String objectType : multimap.keySet()) {
                List<String[]> rows = new ArrayList<>(multimap.get(objectType));
                // Within a type, rows are ordered by REST name with String.compareTo, which is
                // case sensitive.
                Collections.sort(rows, (r1, r2) -> r1[2].compareTo(r2[2]));

                System.out.println();
                System.out.println("***" + objectType + "***");
                for (String[] row : rows) {
                    String name = StringUtils.capitalize(row[1]);
                    //Remove trailing (%) string and surrounding spaces
                    name = StringUtils.removeEnd(name, "(%)").trim();
                    String restName = StringUtils.removeStart(row[2], "performance.");
                    // For example, "performance.usedRatio" becomes "usedRatio". It ends in
                    // "Ratio", so it is shown with unit "%" and range "0-100"; any other name gets
                    // "GiB" and "&ge;0".
                    boolean isPercentage = StringUtils.endsWithIgnoreCase(restName, "Ratio");

                    System.out.println("|-");
                    System.out.println("| '''" + name + "'''");
                    System.out.println("| '''" + restName + "'''");
                    System.out.println("| " + (isPercentage ? "%" : "GiB"));
                    System.out.println("| Double");
                    System.out.println("| " + (isPercentage ? "0-100" : "&ge;0"));
                    System.out.println("| " + row[3]);
                    System.out.println("| 7.3.1");
                }
            }

            System.out.println();
            System.out.println("Total capacity counters: " + count);
        }
    }

    public static void main(String[] args) throws IOException, ParseException {
        generate(new File("H:\\docs\\UserStories\\Capacity as time series\\CapacityCounters.csv"));
    }
}
