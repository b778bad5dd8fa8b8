/*
 * Reads zipped performance recordings and turns each data row of matching text entries into a
 * header-to-value map passed to a RecordHandler. A path is either one archive or a directory of
 * archives; each archive is scanned entry by entry, and every matching entry is parsed as
 * semicolon-separated text whose first line holds the headers. The main method runs this over one
 * path with a handler that prints long bbCreditZero values.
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

public class PerformanceDataExtractor {

	/**
	 * Buffer size for both the buffered zip stream and the line reader.
	 */
	private static final int BUFFER_SIZE = 8192;
	

	public static void extractPerformanceData(InputStream recordingIn, RecordHandler handler) throws IOException {
		// Closing the zip stream also closes recordingIn.
		try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(recordingIn, BUFFER_SIZE))) {
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				String entryName = entry.getName();
				if (isPerfDataFileName(entryName)) {
					parsePerfData(zipIn, handler, entryName);
				}
			}
		}
	}

	/**
	 * The whole entry name must match: digits, a slash or backslash, "perfdata_", at least one
	 * character, ".txt"; "12/perfdata_ports.txt" matches, "a/12/perfdata_x.txt" does not.
	 */
	private static final Pattern PERF_DATA_FILE_NAME_PATTERN = Pattern.compile(
			"\\d+[\\/\\\\]perfdata_.+\\.txt");
	private static boolean isPerfDataFileName(String name) {
		return PERF_DATA_FILE_NAME_PATTERN.matcher(name).matches();
	}

	
	private static void parsePerfData(InputStream recordingIn, RecordHandler handler, String fileName) throws IOException {
		// This reader is not closed, because that would close the shared zip stream; its reads
		// stop at the end of the current entry.
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(recordingIn, StandardCharsets.UTF_8),
				BUFFER_SIZE);

		String line = reader.readLine();
		if (line == null) {
			// No headers found = no records in file.
			return;
		}
		
		// Adjacent separators count as one here, so empty header names are dropped.
		String[] headers = StringUtils.split(line, ';');
		if (headers.length == 0) {
			throw new IOException("Headers not found");
		}
		
		Map<String, String> measurements = new HashMap<>(headers.length);
		while ((line = reader.readLine()) != null) {
			// Rows with fewer values than headers are skipped, extra values ignored and empty
			// values left out; headers "key;a;b" with "p1;;7" give {key=p1, b=7}.
			String[] values = StringUtils.splitPreserveAllTokens(line, ';');
			if (values.length >= headers.length) {
				// One map is reused, so a handler sees its contents only during its call.
				measurements.clear();
				for (int i = 0; i < headers.length; i++) {
					if (StringUtils.isNotEmpty(values[i])) {
						measurements.put(headers[i], values[i]);
					}
				}
				handler.handleRecord(measurements, fileName);
			}
		}
	}
	
	public static void extractPerformanceData(File file, RecordHandler handler) throws IOException {
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				System.out.println("Processing " + file.getName());
				extractPerformanceData(in, handler);
			}

		} else if (file.isDirectory()) {
			// Only .zip files directly inside the directory are read, matched case-insensitively.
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
		extractPerformanceData(new File(args[0]), new Ici3887RecordHandler());
	}
	
	public static interface RecordHandler {

		void handleRecord(Map<String, String> measurements, String fileName);

	}
	
	private static class Ici3887RecordHandler implements RecordHandler {

		@Override
		public void handleRecord(Map<String, String> measurements, String fileName) {
			String[] bbCreditNames = {
					"bbCreditZero.tx",
					"bbCreditZero.rx",
					"bbCreditZero.total"};
			for (String bbCreditName : bbCreditNames) {
				String value = measurements.get(bbCreditName);
				// Prints any value longer than five characters, with the row's "key" field and
				// entry name.
				if (StringUtils.length(value) > 5) {
					System.out.println(value + " (port " + measurements.get("key") + " in " + fileName + ")");
				}
			}
		}
		
	}

}
