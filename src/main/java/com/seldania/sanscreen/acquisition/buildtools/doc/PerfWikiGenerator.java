/*
 * Turns a JSON description of performance counters into wiki markup on standard output. The
 * top-level object maps category names to objects of metrics. Categories are sorted
 * case-insensitively, three names are skipped, and each remaining category becomes one table with
 * a row per metric in sorted order. For each metric the unit is normalised first and then passed,
 * with the metric name, to the type and range guesses. Description and since cells are always
 * "TBD".
 */
package com.seldania.sanscreen.acquisition.buildtools.doc;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PerfWikiGenerator {
    private final static Set<String> NON_ACQUISITION_NAMES = ImmutableSet.of(
            "Application",
            "NasPerfPath",
            "Switch"
    );

    /**
     * Unit shown for counts; guessType maps it to "Long" and guessRange to "&ge;0".
     */
    private final static String NO_UNIT = "none (count)";

    public static void generate(File jsonFile) throws IOException, ParseException {
        JSONObject json;
        try (BufferedReader reader = new BufferedReader(FileUtils.openReader(jsonFile, StandardCharsets.UTF_8))) {
            JSONParser jsonParser = new JSONParser();
            // The root must be a JSON object, and so must each category value read in the loop
            // below, or the casts throw ClassCastException.
            json = (JSONObject) jsonParser.parse(reader);
        }
        List<String> names = getSortedAttributes(json);

        println("= Acquisition Performance Metrics =");
        for (String name : names) {
            if (NON_ACQUISITION_NAMES.contains(name)) {
                continue;
            }
            generate(name, (JSONObject)json.get(name));
        }
    }

    private static void generate(String name, JSONObject json) {
        println();
        println("== " + name + " Performance Metrics ==");
        println();
        println("{| class=\"wikitable\" style=\"vertical-align:text-top;\"");
        println("|-");
        println("! Name");
        println("! REST Name");
        println("! Unit");
        println("! Type");
        println("! Range");
        println("! Description");
        println("! Since");
        for (String metricName : getSortedAttributes(json)) {
            // Metrics whose name ends in ".totalMax" get no row.
            if (metricName.endsWith(".totalMax")) {
                continue;
            }
            JSONObject metric = (JSONObject) json.get(metricName);

            // This must run before the guesses, which test the converted unit. For example,
            // "portErrors.crc" with no unit becomes "none (count)", giving type "Long" and range
            // "&ge;0".
            String unit = convertUnit(metricName, (String)metric.get("unit"));

            println("|-");
            println("| '''" + metric.get("counterLabel") + "'''");
            println("| '''" + metricName + "'''");
            println("| " + unit);
            println("| " + guessType(metricName, unit));
            println("| " + guessRange(metricName, unit));
            println("| " + "TBD");
            println("| " + "TBD");
        }
        println("|}");
    }

    /**
     * Name tests come first. Otherwise a "%" unit gives "Double", a count unit gives "Long", and
     * anything else gives "TBD".
     */
    private static String guessType(String metricName, String unit) {
        if (StringUtils.containsIgnoreCase(metricName, "iops.")
                || StringUtils.containsIgnoreCase(metricName, "throughput.")
                || StringUtils.containsIgnoreCase(metricName, "latency.")
                || StringUtils.containsIgnoreCase(metricName, "rate.")
                || StringUtils.containsIgnoreCase(metricName, "ioDensity.")
                || "%".equals(unit)) {
            return "Double";
        }

        if (NO_UNIT.equals(unit)) {
            return "Long";
        }

        return "TBD";
    }

    /**
     * Because the name tests run first, a name containing "rate." with unit "%" gets "&ge;0"
     * rather than "0-100". Matching ignores case and may hit anywhere in the name.
     */
    private static String guessRange(String metricName, String unit) {
        if (StringUtils.containsIgnoreCase(metricName, "iops.")
                || StringUtils.containsIgnoreCase(metricName, "throughput.")
                || StringUtils.containsIgnoreCase(metricName, "latency.")
                || StringUtils.containsIgnoreCase(metricName, "rate.")
                || StringUtils.containsIgnoreCase(metricName, "ioDensity.")
                || NO_UNIT.equals(unit)) {
            return "&ge;0";
        }

        if ("%".equals(unit)) {
            return "0-100";
        }

        return "TBD";
    }

    /**
     * Unit renaming is tested before the portErrors prefix, so a "portErrors." metric with unit
     * "MB/s" shows "MiB/s". A missing or empty unit becomes "TBD".
     */
    private static String convertUnit(String metricName, String unit) {
        if ("MB/s".equals(unit)) {
            return "MiB/s";
        } else if ("KB/s".equals(unit)) {
            return "KiB/s";
        } else if (metricName.startsWith("portErrors.")) {
            return NO_UNIT;
        } else {
            if (StringUtils.isEmpty(unit)) {
                return "TBD";
            }
            return unit;
        }
    }

    private static void println() {
        println(null);
    }

    /**
     * Null and empty strings both print a bare newline; System.out.println on a null String would
     * print "null" instead.
     */
    private static void println(String str) {
        if (StringUtils.isEmpty(str)) {
            System.out.println();
        } else {
            System.out.println(str);
        }
    }

    private static List<String> getSortedAttributes(JSONObject json) {
        List<String> names = new ArrayList<>(json.size());
        for (Map.Entry<String, JSONObject> entry : iterateJson(json)) {
            names.add(entry.getKey());
        }
        Collections.sort(names, AlphaNumericComparator.CASE_INSENSITIVE);
        return names;
    }

    /**
     * Only the keys of the returned entries are used; values are not checked to be JSONObject.
     */
    private static Iterable<Map.Entry<String, JSONObject>> iterateJson(JSONObject json) {
        // Raw cast, JSONObject is an untyped map
        return json.entrySet();
    }

    public static void main(String[] args) throws IOException, ParseException {
        generate(new File("H:\\src\\performance\\doc\\counters.json"));
    }
}
