/*
 * Lets XML parsing continue on damaged input. Characters that XMLChar rejects become '?', and each
 * "<>" becomes "??". The array read also drops whitespace before the first non-whitespace
 * character. It is built from repeated single reads, so both reads share the lookahead and
 * leading-whitespace state.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class BadXmlFilterReader extends FilterReader {

    /**
     * Set when read() consumed the character after a '<'. nextChar then holds that character,
     * possibly -1 at end of stream, and the next call returns it.
     */
    private boolean returnNextChar = false;
    private int nextChar = '?';
    private boolean hasFirstNonWhiteSpaceChar = false;

    /**
     * Constructor.
     *
     * @param in the reader to read the bad xml from thats its filtering.
     */
    public BadXmlFilterReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        if (returnNextChar) {
            returnNextChar = false;
            return nextChar;
        }
            int ch = in.read();
            if (ch == -1) {
                return -1;
            }
            if (!hasFirstNonWhiteSpaceChar && !Character.isWhitespace(ch)) {
                hasFirstNonWhiteSpaceChar = true;
            }
            if (!XMLChar.isValid(ch)) {
                return '?';
            }
            if (ch == '<') {
                int next = in.read();
                if (next == '>') {
                    ch = '?';
                    nextChar = '?';
                } else {
                    nextChar = next;
                }
                returnNextChar = true;
            }
        return ch;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        // Counts the leading whitespace dropped, so later characters shift left. For example, "
        // <a" fills the buffer with "<a" and returns 2.
        int whiteSpaceSkipped = 0;
        for (int i = 0; i < len; i++) {
            int ch = read();
            if (ch == -1) {
                if (i == 0) {
                    return -1;
                } else {
                    return i - whiteSpaceSkipped;
                }
            }
            if (!hasFirstNonWhiteSpaceChar) {
                ++whiteSpaceSkipped;
            } else {
                cbuf[off + i - whiteSpaceSkipped] = (char) ch;
            }
        }
        return len - whiteSpaceSkipped;
    }
}
