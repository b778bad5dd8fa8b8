package com.seldania.sanscreen.acquisition.util.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * The Class {@code LineInputStream} is a buffered stream that provides access to ASCII file lines of data using the
 * {@link #readLine()} method.
 * <p/>
 * Though the file lines are assumed to only contain 7-bit ASCII data, non-ASCII bytes are allowed; they are replaced
 * with '?' and logged for potential debugging.
 * <p/>
 * Both the normal read by stream methods and readLine method can be used, however, note that some read methods may
 * return data contained in the buffered line data, so using both simultaneously is not recommended.
 */
public class LineInputStream extends FilterInputStream {

	// ********************* Static Fields *****************************************

	private static final Logger logger = Logger.getLogger(LineInputStream.class);

	// ********************* Fields *****************************************

	private final byte[] buf;
	/**
	 * Unread bytes are buf[pos..count). count becomes -1 once the wrapped stream reaches its end.
	 */
	private int pos;
	private int count;
	private final StringBuilder builder;
	private int eolLength;

	// ********************* Constructor Methods *****************************************

	public LineInputStream(InputStream in) {
		super(in);

		this.buf = new byte[8192];
		this.pos = 0;
		this.count = 0;
		this.builder = new StringBuilder(256);
		this.eolLength = 0;
	}

	// ********************* Support Methods *****************************************

	public int getEolLength() {
		return eolLength;
	}

	// ********************* API Methods *****************************************

	/**
	 * Reads the next ASCII text line from the input stream that is terminated with a line-feed character.
	 * <p/>
	 * It eliminates carriage-return characters (\r).
	 * <p/>
	 * The number of line terminator bytes removed can be obtained with {@link #getEolLength()}.
	 *
	 * @return the text of the line
	 */
	public String readLine() throws IOException {
		eolLength = 0;

		// Once input has ended, every later call returns null.
		if (count == -1) {
			return null;
		}

		// Optimize for access to class fields inline
		final byte buf[] = this.buf;
		final StringBuilder builder = this.builder;

		// Clear any previous line data
		builder.delete(0, builder.length());

		// Marks that the current line has content. A final line without LF is still returned, even
		// one holding only "\r".
		boolean byteRead = false;

		while (true) {
			if (pos >= count) {
				fill();
			}
			if (count == -1) {
				// Example: "abc" with no LF returns "abc", then null. Empty input returns null at
				// once.
				return byteRead ? builder.toString() : null;
			}

			// Check next chunk for LF
			for (int i = pos; i < count; i++) {
				byte b = buf[i];

				// A CR is dropped wherever it appears, not only before LF. "a\rb\n" gives "ab"
				// with eolLength 2.
				if (b == '\r') { // Carriage-return
					eolLength++;
					byteRead = true;
					continue;
				}

				if (b == '\n') { // Line Feed
					// The rest of the buffer is kept for the next call.
					pos = i + 1; // Skip past last buffer byte
					eolLength++;

					return builder.toString();
				}

				// Validate data byte
				if ((b & 0x80) == 0) { // ASCII
					builder.append((char) (b & 0xFF));
				} else {
					// Non-ASCII data replaced with '?'
					builder.append('?');

					// Log byte contents for potential debugging
					if (logger.isDebugEnabled()) {
						logger.debug("Found non-ASCII byte: 0x" + Integer.toHexString(b & 0xFF));
					}
				}

				byteRead = true;
			}

			// The whole buffer went into the line without an LF; the loop refills and continues.
			pos = count;
		}
	}

	/**
	 * Read more input into buffer.
	 *
	 * @throws IOException if an I/O error has occurred
	 */
	private void fill() throws IOException {
		this.count = in.read(buf);
		pos = 0;
	}

	/**
	 * Reads the next byte of data from the input stream. The value byte is returned as an {@code int} in the range 0 to
	 * 255. If no byte is available because the end of the stream has been reached, the value -1 is returned.
	 *
	 * @return the value of the byte read, or -1 if the end of the stream is reached.
	 */
	@Override
	public int read() throws IOException {
		if (pos < count) {
			return buf[pos++] & 0xFF;
		}

		// Buffer empty: read straight from the wrapped stream.
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (pos < count) {
			// Copy from current buffer
			int n = Math.min(len, count - pos);
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			return n;
		}

		// Read directly from input stream
		return in.read(b, off, len);
	}

	@Override
	public int available() throws IOException {
		// Adds bytes still held in the line buffer. With count at -1 nothing is added.
		int n = super.available();
		if (pos < count) {
			n += (count - pos);
		}
		return n;
	}

	@Override
	public void mark(int readlimit) {
		// Not supported
	}

	@Override
	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
