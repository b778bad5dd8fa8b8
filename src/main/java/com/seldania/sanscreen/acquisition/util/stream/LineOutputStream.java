/*
 * Turns strings into one byte per char through a 512-byte scratch array, then hands each chunk to
 * the inherited buffered write. Strings and raw bytes therefore share one buffer and keep their
 * order.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The Class {@code LineOutputStream} is a buffered OutputStream that can also write strings as ASCII bytes.
 */
public class LineOutputStream extends BufferedOutputStream {

	// ********************* Static Fields *****************************************

	private static final Logger logger = Logger.getLogger(LineOutputStream.class);

	// ********************* Fields *****************************************

	private final byte[] charBuf;

	// ********************* Constructor Methods *****************************************

	public LineOutputStream(OutputStream out) {
		super(out);

		charBuf = new byte[512];
	}

	// ********************* API Methods *****************************************

	public void write(String ascii) throws IOException {
		if (StringUtils.isEmpty(ascii)) {
			return;
		}

		byte[] charBuf = this.charBuf;

		int len = ascii.length();
		int pos = 0;
		while (pos < len) {
			// Chunks hold at most 512 chars, so a 1300-char string goes out as 512, 512 and 276
			// bytes.
			int n = Math.min(len - pos, charBuf.length);

			for (int i = 0; i < n; i++) {
				char c = ascii.charAt(pos++);

				// Replace non-ASCII chars with '?'
				if ((c & 0xFF80) != 0) {
					if (logger.isDebugEnabled()) {
						logger.debug("Ignoring non-ASCII char: 0x" + Integer.toHexString(c));
					}

					// The mask fails for any char at or above 0x80, so an accented letter becomes
					// one '?' byte and a surrogate pair becomes two.
					c = '?';
				}

				charBuf[i] = (byte) c;
			}

			write(charBuf, 0, n);
		}
	}
}
