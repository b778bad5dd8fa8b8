/*
 * Copies a CSV file to a new file, reading it with FastCsvFileReader and writing the first row
 * joined with commas as it is. Later rows are re-escaped cell by cell, except that long digit-only
 * cells are written as a formula that yields the digits as text.
 */
package com.seldania.sanscreen.acquisition.util.reader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class CsvFileReformatter {

	public static void main(final String[] args) throws IOException {
		final File fileIn = new File(
				"H:\\docs\\UserStories\\US33554 - Cloud Cost\\daily-billing\\september\\csv\\discounted_usage.csv");
		final File fileOut = new File(
				"H:\\docs\\UserStories\\US33554 - Cloud Cost\\daily-billing\\september\\csv\\discounted_usage_formatted.csv");

		try (final FastCsvFileReader in = new FastCsvFileReader(fileIn, StandardCharsets.UTF_8);
				final BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(fileOut), StandardCharsets.UTF_8))) {

			// The reader refills this same list on every readLine, so it holds the current row.
			final ArrayList<String> line = in.getLine();
			in.readLine();

			out.write(StringUtils.join(line, ','));
			out.newLine();

			while (in.readLine()) {

				String separator = "";
				for (final String cell : line) {

					out.write(separator);
					if (isEscapedNumber(cell)) {
						out.write("=\"" + cell + '"');
					} else {
						out.write(StringEscapeUtils.escapeCsv(cell));
					}
					separator = ",";
				}

				out.newLine();
			}
		}
	}

	/**
	 * True only for cells of more than seven characters that are all ASCII digits: 12345678
	 * qualifies, 1234567 and 1234567A do not.
	 */
	private static boolean isEscapedNumber(final String cell) {

		if (cell.length() <= 7) {
			return false;
		}

		for (int i = cell.length() - 1; i >= 0; i--) {
			final char c = cell.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}

		return true;
	}
}
