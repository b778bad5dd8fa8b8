package com.seldania.sanscreen.acquisition.util.common;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Replaces every char that is invalid in XML, and each "<>" pair, with '?'. The replacement is one
 * for one, so the output has the same length as the input.
 */
public class BadXmlFilterReader extends FilterReader {
	private final static char BAD_CHAR = '?';
	
	private enum ReaderState {RETURN_NEXT_CHAR, 
		NORMAL}
	
	private ReaderState bracketState = ReaderState.NORMAL;
	private int nextChar;

	public BadXmlFilterReader(Reader in) {
		super(in);
	}
	
	@Override
	public int read() throws IOException {
		// Returns the char looked ahead after a '<' before reading anything new.
		if (bracketState == ReaderState.RETURN_NEXT_CHAR)
		{
			bracketState = ReaderState.NORMAL;
			return nextChar;
		}
			
		int c = in.read();
		if (c == -1)
			return -1;
		if (!XMLChar.isValid(c))
			return BAD_CHAR;
		if (c == '<')
		{
			// Checking for any following '>' characters as they do/may break XML
			// if they match an in-string escape: [msgID...<AB>].
			int next = in.read();
			if (next == '>')
			{
				// Replace both the '<' and the '>' with '?'.
				c = BAD_CHAR;
				// bracketState initialized so will return nextChar, which will
				// be a '?'
				nextChar = BAD_CHAR;
			}
			else
			{
				// Only a valid char is a good char.
				// And no, we can't simply call in.unread. [It will unread the
				// wrong char - if at all - as it is probably not implemented in
				// the sub-reader. So we store it instead]
				nextChar = XMLChar.isValid(next) ? next : BAD_CHAR;
			}
			// Set on both branches, so the char read after '<' is returned on the next call.
			bracketState = ReaderState.RETURN_NEXT_CHAR;
		}
		return c;
	}

	/**
	 * Keeps reading until len chars are filled or the input ends. It returns -1 only if nothing
	 * was read.
	 */
	@Override
	public int read(char cbuf[], int off, int len) throws IOException {
		/* This is a blocking read! It will block until there are enough chars
		 * to satisfy it. Only exception is if the stream runs out mid-read. */
		int i = 0;
		while (i < len) {
			int b = read();
			if (b == -1) {
				if (i == 0) {
					return -1;
				}
				// 0 < i < len
				break;
			}
			cbuf[off + i] = (char) b;
			i++;
		}

		return i;
	}
}
