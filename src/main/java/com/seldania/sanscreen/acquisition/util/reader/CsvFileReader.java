/*
 * Parses CSV text one record per readLine call with a character-driven state machine, so a quoted
 * value may hold commas, doubled quotes and line breaks. Each call clears and refills the shared
 * line list. Callers read that list through getLine after readLine returns true, and must copy any
 * values they need past the next call. A record ends at LF or CRLF; a CR followed by anything else
 * raises an IOException.
 */
package com.seldania.sanscreen.acquisition.util.reader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CsvFileReader implements Closeable {

	/**
	 * FIND_QUOTE means inside a quoted value; QUOTE_FOUND follows a quote there and decides
	 * between an escaped quote and the closing quote.
	 */
	private static enum State {
		FIND_START_OF_VALUE, FIND_END_OF_VALUE, FIND_QUOTE, FIND_LINE_FEED, QUOTE_FOUND
	};

	private final LineNumberReader reader;
	private final ArrayList<String> line = new ArrayList<>();
	private final StringBuilder buf = new StringBuilder();

	public CsvFileReader(File csvFile, Charset charset) throws IOException {
		this(new InputStreamReader(new FileInputStream(csvFile), charset));
	}

	public CsvFileReader(Reader reader) {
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
		final StringBuilder buf = this.buf;
		line.clear();
		clear(buf);

		int c;
		State state = State.FIND_START_OF_VALUE;
		// Each continue consumes one more character of the current record; falling out of the
		// switch reaches the break below, which ends the record at a line end.
		while ((c = reader.read()) != -1) {
			switch (state) {

			case FIND_START_OF_VALUE: {
				switch (c) {
				// end of line
				case '\r':
					state = State.FIND_LINE_FEED;
					continue;
				case '\n':
					break;

				case '"':
					state = State.FIND_QUOTE;
					continue;

				case ',':
					line.add("");
					continue;

				default:
					buf.append((char) c);
					state = State.FIND_END_OF_VALUE;
					continue;
				}

				break;
			}

			case FIND_END_OF_VALUE: {
				switch (c) {
				// end of line
				case '\r':
					state = State.FIND_LINE_FEED;
					continue;
				case '\n':
					break;

				case ',':
					line.add(toString(buf));
					clear(buf);
					state = State.FIND_START_OF_VALUE;
					continue;

				case '"':
					throw new IOException("Unexpected quote at line " + reader.getLineNumber());

				default:
					buf.append((char) c);
					continue;
				}

				break;
			}

			case FIND_QUOTE: {
				if (c == '"') {
					state = State.QUOTE_FOUND;
					continue;
				}

				buf.append((char) c);
				continue;
			}

			case QUOTE_FOUND: {
				switch (c) {
				// end of line
				case '\r':
					state = State.FIND_LINE_FEED;
					continue;
				case '\n':
					break;

				case ',':
					line.add(toString(buf));
					clear(buf);
					state = State.FIND_START_OF_VALUE;
					continue;

				// A doubled quote inside a quoted value keeps one quote, so a,"b""c" yields a and
				// b"c.
				case '"':
					buf.append('"');
					state = State.FIND_QUOTE;
					continue;

				default:
					throw new IOException("Invalid CSV format at line " + reader.getLineNumber());
				}

				break;
			}

			case FIND_LINE_FEED: {
				if (c == '\n') {
					break;
				}

				throw new IOException("Invalid CSV format at line " + reader.getLineNumber());
			}

			}

			break;
		}

		// Only input already at its end, with nothing read into this record, reports no record; a
		// blank line still yields one empty value.
		if (c == -1 && line.isEmpty() && state == State.FIND_START_OF_VALUE) {
			return false;
		}

		// The final value has no closing comma, so it is added here; after a trailing comma it is
		// empty.
		line.add(buf.toString());
		return true;
	}

	private static String toString(final StringBuilder buf) {
		return (buf.length() == 0) ? "" : buf.toString();
	}

	private static void clear(final StringBuilder buf) {
		buf.delete(0, buf.length());
	}

	@Override
	public void close() throws IOException {
		IOUtils.closeQuietly(reader);
	}

}
