package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A line of bytes with a fixed maximum capacity, filled by {@link ByteLineReader}. The line
 * separator is kept apart from the content of the line.
 * 
 */
public class ByteLine {

    private final Charset charset;
    final byte[] buf;
    /**
     * Holds at most two separator bytes: CR, LF, or CR followed by LF.
     */
    final byte[] lineSeparator = new byte[2];
    int length;
    int lineSeparatorLength;
    boolean startMissing;
    /**
     * Starts true so the first reset leaves startMissing false, because reset copies its negation
     * into startMissing.
     */
    boolean eolFound = true;


    /**
     * @param capacity the maximum number of bytes this line can hold
     */
    public ByteLine(int capacity) {
        this(capacity, null);
    }


    /**
     * @param capacity the maximum number of bytes this line can hold
     * @param charset the character set used to decode the bytes when converting them to text,
     *            or {@code null} if ASCII can be assumed
     */
    public ByteLine(int capacity, Charset charset) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("Invalid capacity: " + capacity);
        }
        buf = new byte[capacity];
        // Null means US-ASCII. Only toString decodes with this charset.
        this.charset = charset == null ? StandardCharsets.US_ASCII : charset;
    }


    /**
     * @return charset used when decoding bytes into a string
     */
    public Charset getCharset() {
        return charset;
    }


    /**
     * @return {@code true} if no bytes have been buffered
     */
    public boolean isEmpty() {
        return length == 0;
    }


    /**
     * @return {@code true} if line used to begin in the midst of a previous line
     */
    public boolean isStartMissing() {
        return startMissing;
    }


    /**
     * @return {@code true} if a complete line has been buffered
     */
    public boolean isComplete() {
        // A line cut at capacity has eolFound false, and the piece after it has startMissing true,
        // so neither piece counts as complete.
        return !startMissing && eolFound;
    }


    /**
     * @return {@code true} if an EOL marker has been found or EOF has been reached
     */
    public boolean hasEol() {
        return eolFound;
    }


    /**
     * @return the number of bytes buffered in this line (not including EOL)
     */
    public int length() {
        return length;
    }


    /**
     * @return the total number of bytes used by this line (including EOL)
     */
    public int totalLength() {
        return length + lineSeparatorLength;
    }


    /**
     * @return the maximum number of bytes this line can hold
     */
    public final int getCapacity() {
        return buf.length;
    }


    /**
     * @return the byte at the given index
     * @param pos the position to retrieve the byte from
     */
    public final byte byteAt(int pos) {
        // Only the upper bound is checked here. A negative position fails through the array
        // access.
        if (pos >= length) {
            throw new IndexOutOfBoundsException("" + pos);
        }
        return buf[pos];
    }


    /**
     * @return {@code true} if this object currently buffers data
     */
    boolean hasData() {
        // A blank line holds only its separator. It has no content bytes, unlike what isEmpty
        // checks, but it still has data.
        return length > 0 || lineSeparatorLength > 0;
    }


    /**
     * @return {@code true} if the capacity has been reached
     */
    final boolean isFull() {
        return length == buf.length;
    }


    /**
     * Resets this object. Doesn't really clear the buffer. Mainly needed by {@link ByteLineReader}
     */
    final void reset() {
        // A line that ended without an EOL means the next one continues it. Example: capacity 4
        // and "abcdef\n" give "abcd" with no EOL, then "ef" with startMissing set.
        startMissing = !eolFound;
        eolFound = false;
        length = 0;
        lineSeparatorLength = 0;
    }


    /**
     * @return the remaining number of bytes that can be appended to this array
     */
    final int remainingCapacity() {
        return buf.length - length;
    }


    final void appendSeparator(byte b) {
        // Called at most twice per line (CR, then LF), which matches the two-byte array.
        lineSeparator[lineSeparatorLength++] = b;
        eolFound = true;
    }


    final void append(byte[] b) {
        append(b, 0, b.length);
    }


    final void append(byte[] b, int off, int len) {
        // Callers must stay within remainingCapacity(); only the assertion checks this.
        assert length + len <= buf.length : buf.length;
        if (len > 0) {
            System.arraycopy(b, off, buf, length, len);
            length += len;
        }
    }


    final void eofFound() {
        eolFound = true;
    }


    /**
     * @param b the text to look for
     * @return {@code true} if the line consists of text defined by array {@code b}
     */
    public boolean matches(byte[] b) {
        // Compares raw bytes and ignores the charset. Lines that are only partial never match.
        return isComplete() && ByteUtils.equals(buf, 0, length, b, 0, b.length);
    }


    /**
     * @param str the text to look for
     * @return {@code true} if the line consists of text defined by string {@code str}
     */
    public boolean matches(String str) {
        if (!isComplete()) {
            return false;
        }
        // The string length is compared to the byte count, and each unsigned byte (0-255) to its
        // char, so only text in that range can match.
        if (str.length() != length) {
            return false;
        }
        final byte[] buf = this.buf;
        for (int i = length - 1; i >= 0; i--) {
            if ((buf[i] & 0xFF) != str.charAt(i)) {
                return false;
            }
        }
        return true;
    }


    /**
     * @param b the text to look for
     * @param off the offset to compare from
     * @param len the number of bytes to match
     * @return {@code true} if the same bytes are present in this line
     */
    public boolean sameBytes(byte[] b, int off, int len) {
        return ByteUtils.equals(buf, 0, length, b, off, len);
    }


    /**
     * @return the bytes of this line (the EOL portion isn't included)
     */
    public byte[] getBytes() {
        // Returns a copy, because the internal buffer is reused by the next read.
        return length > 0 ? Arrays.copyOf(buf, length) : ArrayUtils.EMPTY_BYTE_ARRAY;
    }


    public boolean startsWith(String prefix) {
        // A continuation piece does not begin at the real line start, so no prefix ever matches
        // it.
        if (isStartMissing()) {
            return false;
        }
        if (prefix.length() > length) {
            return false;
        }

        final byte[] buf = this.buf;
        for (int i = prefix.length() - 1; i >= 0; i--) {
            if ((buf[i] & 0xFF) != prefix.charAt(i)) {
                return false;
            }
        }
        return true;
    }


    public boolean startsWith(byte[] prefix) {
        if (isStartMissing()) {
            return false;
        }
        if (prefix.length > length) {
            return false;
        }

        final byte[] buf = this.buf;
        for (int i = prefix.length - 1; i >= 0; i--) {
            if (buf[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }


    public boolean endsWith(String suffix) {
        // EOF also sets eolFound, so a final line without a newline still qualifies.
        if (!eolFound) {
            return false;
        }
        return partialEndsWith(suffix);
    }

    
    /**
     * Same as endsWith(String), but it also works on a line cut at capacity. startMissing is not
     * checked either.
     */
    public boolean partialEndsWith(String suffix) {
        if (suffix.length() > length) {
            return false;
        }

        final byte[] buf = this.buf;
        int si = suffix.length() - 1;
        int bi = length - 1; // buffer index
        while (si >= 0) {
            if ((buf[bi] & 0xFF) != suffix.charAt(si)) {
                return false;
            }
            si--;
            bi--;
        }
        return true;
    }
    
    
    public boolean endsWith(byte[] suffix) {
        if (!eolFound) {
            return false;
        }
        if (suffix.length > length) {
            return false;
        }

        final byte[] buf = this.buf;
        int is = suffix.length - 1; // suffix index
        int ib = length - 1; // buffer index
        while (is >= 0) {
            if (buf[ib--] != suffix[is--]) {
                return false;
            }
        }
        return true;
    }


    public void write(OutputStream out) throws IOException {
        write(out, true);
    }


    /**
     * Separator bytes are written exactly as read (CR, LF or CRLF), so passing true reproduces the
     * input.
     */
    public void write(OutputStream out, boolean includeEol) throws IOException {
        if (length > 0) {
            out.write(buf, 0, length);
        }
        if (includeEol && lineSeparatorLength > 0) {
            out.write(lineSeparator, 0, lineSeparatorLength);
        }
    }


    @Override
    public String toString() {
        if (length == 0) {
            return "";
        }
        // Decodes with the line's charset. toAsciiString escapes non-printable bytes as \xNN
        // instead.
        return new String(buf, 0, length, charset);
    }


    public String toAsciiString() {
        return ByteUtils.toAsciiString(buf, 0, length);
    }
}
