/*
 * Parses CSV one physical line at a time: each readLine call takes the next text line and splits
 * it into values in the shared list returned by getLine, so a quoted value cannot span lines.
 * Quoted values are cut out with indexOf jumps rather than per-character states. A quote inside an
 * unquoted value is kept literally. A missing closing quote, or any character other than a comma
 * or quote after a quote, raises an IOException.
 */
package com.seldania.sanscreen.acquisition.util.reader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FastCsvFileReader implements Closeable {

	private final LineNumberReader reader;
	private final ArrayList<String> line = new ArrayList<>();

	public FastCsvFileReader(File csvFile, Charset charset) throws IOException {
		this(new FileInputStream(csvFile), charset);
	}

	public FastCsvFileReader(InputStream in, Charset charset) {
		this(new InputStreamReader(in, charset));
	}

	public FastCsvFileReader(Reader reader) {
		if (!(reader instanceof BufferedReader)) {
			reader = new BufferedReader(reader, 8_192);
		}
		this.reader = new LineNumberReader(reader);
	}

	public ArrayList<String> getLine() {
		return line;
	}

	public boolean readLine() throws IOException {

		final List<String> line = this.line;
		line.clear();

		final String csvLine = reader.readLine();
		if (csvLine == null) {
			return false;
		}

		int index = 0;
		final int len = csvLine.length();
		// Set once the value that ends the line has been added; if the line instead ends right
		// after a comma, or is empty, a final empty value is added below, so a,b, gives a, b and
		// an empty value.
		boolean lastRecordProcessed = false;
		while (index < len) {

			final char c = csvLine.charAt(index++);
			if (c == ',') {
				line.add("");
				continue;
			}

			if (c == '"') {
				int quoteIndex = csvLine.indexOf('"', index);
				if (quoteIndex < 0) {
					throw new IOException("Invalid CSV format at line " + reader.getLineNumber() + ": no closing quote");
				}

				// A closing quote at the last character ends the line's final value, handled after
				// this block.
				if (quoteIndex + 1 < len) {

					char nextChar = csvLine.charAt(quoteIndex + 1);
					if (nextChar == ',') {

						line.add(csvLine.substring(index, quoteIndex));
						index = quoteIndex + 2;
						continue;
					}

					if (nextChar != '"') {
						throw new IOException("Invalid CSV format at line " + reader.getLineNumber()
							+ ": unexpected char '" + nextChar + "' after quote");
					}

					// A doubled quote is an escaped quote: the copy keeps the first quote of each
					// pair and skips the second, so "a""b",c gives a"b and c.
					final StringBuilder buf = new StringBuilder();
					buf.append(csvLine, index, quoteIndex + 1);

					index = quoteIndex + 2;
					while (index < len) {

						quoteIndex = csvLine.indexOf('"', index);
						if (quoteIndex < 0) {
							throw new IOException("Invalid CSV format at line " + reader.getLineNumber()
								+ ": no closing quote");
						}

						if (quoteIndex + 1 >= len) {
							buf.append(csvLine, index, quoteIndex);
							lastRecordProcessed = true;
							index = quoteIndex + 1;
							break;
						}

						nextChar = csvLine.charAt(quoteIndex + 1);
						if (nextChar == ',') {
							buf.append(csvLine, index, quoteIndex);
							index = quoteIndex + 2;
							break;
						}

						if (nextChar == '"') {
							buf.append(csvLine, index, quoteIndex + 1);
							index = quoteIndex + 2;
							continue;
						}

						throw new IOException("Invalid CSV format at line " + reader.getLineNumber()
							+ ": unexpected char '" + nextChar + "' after quote");
					}

					line.add(buf.toString());
					continue;
				}

				line.add(csvLine.substring(index, quoteIndex));
				lastRecordProcessed = true;
				index = quoteIndex + 1;
				continue;
			}

			// The value's first character was already consumed above, hence the substring from
			// index - 1.
			int endIndex = csvLine.indexOf(',', index);
			if (endIndex < 0) {
				endIndex = len;
				lastRecordProcessed = true;
			}

			line.add(csvLine.substring(index - 1, endIndex));
			index = endIndex + 1;
		}

		if (!lastRecordProcessed) {
			line.add("");
		}

		return true;
	}

	@Override
	public void close() throws IOException {
		IOUtils.closeQuietly(reader);
	}

}
