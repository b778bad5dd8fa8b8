/*
 * Reads zip recording archives, either one file or every `.zip` file directly inside a folder.
 * Each row of the semicolon-separated perfdata entries is handed to a RecordHandler as a
 * header-to-value map. The File overload opens each archive and delegates to the stream overload.
 * That overload walks the zip entries, keeps those whose names match the perfdata pattern, and
 * parses each one in place from the shared zip stream. `main` runs this over its first argument
 * with a handler that prints buffer-credit values longer than five characters.
 */
package com.seldania.sanscreen.acquisition.performance;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class used to extract performance data from recording archives (or folders containing
 * recording archives).
 */
public class PerformanceDataExtractor {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Methods reads a recording archive in <code>recordingIn</code> and extracts all contained raw
     * performance data.
     */
    public static void extractPerformanceData(InputStream recordingIn, RecordHandler handler) throws IOException {
        // Closing `zipIn` at the end of this block also closes the caller's `recordingIn`.
        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(recordingIn, BUFFER_SIZE))) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (isPerfDataFileName(entryName)) {
                    // `parsePerfData` reads the current entry straight from `zipIn`; entries that
                    // don't match are skipped by the next `getNextEntry`.
                    parsePerfData(zipIn, handler, entryName);
                }
            }
        }
    }

    /**
     * The whole entry name must match: digits, one slash or backslash, then `perfdata_`, at least
     * one character and `.txt`. For example, `12/perfdata_ports.txt` matches, while
     * `a/12/perfdata_x.txt` does not.
     */
    private static final Pattern PERF_DATA_FILE_NAME_PATTERN = Pattern.compile("\\d+[\\/\\\\]perfdata_.+\\.txt");

    private static boolean isPerfDataFileName(String name) {
        return PERF_DATA_FILE_NAME_PATTERN.matcher(name).matches();
    }

    private static void parsePerfData(InputStream recordingIn, RecordHandler handler, String fileName)
            throws IOException {
        // The reader is never closed, because closing it would close the shared zip stream before
        // the next entry is read.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(recordingIn, StandardCharsets.UTF_8), BUFFER_SIZE);
        // An empty entry produces no records.
        String line = reader.readLine();
        if (line == null) {
            return;
        }
        // `split` drops empty tokens, so headers are only the non-empty fields of the first line;
        // a header line of only `;` gives zero headers.
        String[] headers = StringUtils.split(line, ';');
        if (headers.length == 0) {
            throw new IOException("Headers not found");
        }
        Map<String, String> measurements = new HashMap<>(headers.length);
        while ((line = reader.readLine()) != null) {
            // Empty fields are kept so values line up with headers by position, e.g. `1;;3` gives
            // three values.
            String[] values = StringUtils.splitPreserveAllTokens(line, ';');
            // Rows with fewer fields than headers are skipped; fields beyond the header count are
            // ignored.
            if (values.length >= headers.length) {
                // One map is reused for every row, so a handler that keeps it past the call must
                // copy it.
                measurements.clear();
                for (int i = 0; i < headers.length; ++ i) {
                    // Empty values are left out, so the handler sees a missing key rather than
                    // `""`.
                    if (StringUtils.isNotEmpty(values[i])) {
                        measurements.put(headers[i], values[i]);
                    }
                }
                handler.handleRecord(measurements, fileName);
            }
        }
    }

    /**
     * A path that is neither a file nor a directory is ignored without output.
     */
    public static void extractPerformanceData(File file, RecordHandler handler) throws IOException {
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                System.out.println("Processing " + file.getName());
                extractPerformanceData(in, handler);
            }
        } else if (file.isDirectory()) {
            // Only regular files directly in the folder whose names end in `.zip` (any case) are
            // taken; `listFiles` returns null on an I/O error, which `isNotEmpty` covers.
            File[] zipFiles = file.listFiles(f -> f.isFile() && StringUtils.endsWithIgnoreCase(f.getName(), ".zip"));
            if (ArrayUtils.isNotEmpty(zipFiles)) {
                for (File zipFile : zipFiles) {
                    System.out.println("Processing " + zipFile.getName());
                    try (InputStream in = new FileInputStream(zipFile)) {
                        extractPerformanceData(in, handler);
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // Requires one argument; with none, `args[0]` throws ArrayIndexOutOfBoundsException.
        extractPerformanceData(new File(args[0]), new Ici3887RecordHandler());
    }

    private static class Ici3887RecordHandler implements RecordHandler {

        @Override
        public void handleRecord(Map<String, String> measurements, String fileName) {
            String[] bbCreditNames = new String[] { "bbCreditZero.tx", "bbCreditZero.rx", "bbCreditZero.total" };
            for (String bbCreditName : bbCreditNames) {
                String value = measurements.get(bbCreditName);
                // `StringUtils.length` returns 0 for null, so absent counters are skipped;
                // `123456` is printed, `12345` is not.
                if (StringUtils.length(value) > 5) {
                    System.out.println(value + " (port " + measurements.get("key") +
                            " in " + fileName + ")");
                }
            }
        }
    }

    /**
     * Callback receiving each parsed row together with the archive entry name it came from.
     */
    public static interface RecordHandler {

        void handleRecord(Map<String, String> measurements, String fileName);
    }
}
