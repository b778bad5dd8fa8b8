package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Comparator;

import org.apache.commons.io.IOUtils;

/**
 * General byte manipulation routines.
 * 
 */
public class ByteUtils {

    public static final byte NUL = 0x00;
    public static final byte BACKSPACE = 0x08;
    public static final byte SPACE = 0x20;
    public static final byte CR = '\r';
    public static final byte LF = '\n';
    /** ASCII group separator, used by some devices */
    public static final byte GS = 0x1D;
    /** ASCII record separator, used by some devices */
    public static final byte RS = 0x1E;
    /** ASCII unit separator, used by some devices */
    public static final byte US = 0x1F;
    public static final byte[] CR_LF = { CR, LF };


    /** The system line separator as bytes */
    public static final byte[] LINE_SEPARATOR = getBytes(System.lineSeparator());
    public static final int BUFFER_SIZE = 8192;

    /**
     * See {@link java.util.Arrays#equals}
     */
    public static boolean equals(byte b1[], int off1, int len1, byte b2[], int off2, int len2) {
        // Lengths are compared before any byte, so arrays of different lengths are never read.
        // Offsets are not range-checked.
        if (len1 != len2) {
            return false;
        }
        while (--len1 >= 0) {
            if (b1[off1++] != b2[off2++]) {
                return false;
            }
        }
        return true;
    }


    /**
     * Converts the given ASCII string to an array of bytes. This method is intended for devices that only support
     * ASCII and therefore don't typically understand any other character encoding like e.g. UTF-8. This is worth
     * noticing since {@link String#getBytes()} would otherwise produce UTF-8 encoded strings and fail for the range
     * 0x80 - 0xFF.
     * 
     * @param ascii
     * @return
     * @throws IllegalArgumentException if invalid ASCII characters are found
     */
    public static byte[] getBytes(String ascii) {
        // A null string gives an empty array.
        final int len = ascii != null ? ascii.length() : 0;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            final int c = ascii.charAt(i);
            if (c > 0xFF) {
                throw new IllegalArgumentException("Invalid ASCII string: " + ascii);
            }
            result[i] = (byte)c;
        }
        return result;
    }


    public static boolean isPrintableAscii(byte b) {
        // Bytes are signed, so 0x80-0xFF are negative and fail the lower bound.
        return b >= SPACE && b < 0x7F;
    }


    public static String toString(byte[] b, Charset charset) {
        if (b == null) {
            return null;
        }
        if (b.length == 0) {
            return "";
        }
        return new String(b, charset);
    }


    /**
     * Same as {@link #toAsciiString(byte[], int, int)} for the whole array; returns {@code null} for a {@code null} array.
     */
    public static String toAsciiString(byte[] b) {
        return b == null ? null : toAsciiString(b, 0, b.length);
    }


    public static String toAsciiString(byte[] b, int off, int len) {
        if (b == null) {
            return null;
        }
        // Out-of-range offsets and lengths are clamped instead of throwing. Example: a 5-byte
        // array with off 3 and len 10 yields bytes 3 and 4.
        if (off < 0) {
            off = 0;
        }
        if (len <= 0 || off >= b.length) {
            return "";
        }
        if (len > b.length - off) {
            len = b.length - off;
        }
        final StringBuilder buf = new StringBuilder(len);
        for (int end = Math.min(off + len, b.length), i = off; i < end; i++) {
            appendAsciiByte(buf, b[i]);
        }
        return buf.toString();
    }


    /**
     * Reads an InputStream into an array of bytes and then converts them to an ASCII string, escaping non-printable bytes.
     * 
     * @param in = InputStream to be read
     * @return a string with ASCII charset
     * @throws IOException
     */
    public static String toAsciiString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // The whole stream is held in memory before conversion.
        return toAsciiString(IOUtils.toByteArray(in));
    }


    public static StringBuilder appendAsciiByte(StringBuilder buf, byte b) {
        if (isPrintableAscii(b)) {
            buf.append((char)b);
        } else {
            buf.append("\\x");
            final int value = b & 0xFF;
            // Pads to two hex digits in lowercase: 0x0A becomes "\x0a" and 0xFF becomes "\xff".
            if (value <= 0xF) {
                buf.append('0');
            }
            buf.append(Integer.toHexString(value));
        }
        return buf;
    }


    /**
     * Compares in1 and in2 byte by byte for equality. Contrary to {@link IOUtils#contentEquals(InputStream, InputStream)}, this method doesn't use
     * extra buffering.
     * 
     * @param in1 first stream to compare
     * @param in2 second stream to compare
     * @return value less than 0 if in1 is less than in2; and value greater than 0 if in1 is greater than in2; zero if in1 is equal to in2
     * @throws IOException If an I/O error occurs
     */
    public static int compareStreams(InputStream in1, InputStream in2) throws IOException {
        int b1;
        do {
            // Reads one byte at a time from each stream and leaves both open. End of stream reads
            // as -1, so a stream that is a prefix of the other compares lower, e.g. "ab" against
            // "abc".
            b1 = in1.read();
            int b2 = in2.read();
            if (b1 != b2) {
                return Integer.compare(b1, b2);
            }
        } while (b1 != -1);
        return 0;
    }


    /**
     * Comparator for lexicographic order of the given byte arrays, with {@code null} ordered first. This comparator imposes
     * orderings that are inconsistent with <tt>equals</tt>.
     */
    public static final Comparator<byte[]> BYTE_ARRAY_COMPARATOR = (byte[] first, byte[] second) -> {
        if (first == second) {
            return 0; // the same array
        } else if (first == null) {
            // null is ordered before any array.
            return -1;
        } else if (second == null) {
            return 1;
        }
        // compare the arrays until bytes do not match (signed byte values)
        final int len = Math.min(first.length, second.length);
        for (int i = 0; i < len; i++) {
            // Signed comparison, so bytes 0x80-0xFF sort before 0x00-0x7F.
            final int cmp = Byte.compare(first[i], second[i]);
            if (cmp != 0) {
                return cmp;
            }
        }
        // post-fix the shorter equal array
        return Integer.compare(first.length, second.length);
    };
}
