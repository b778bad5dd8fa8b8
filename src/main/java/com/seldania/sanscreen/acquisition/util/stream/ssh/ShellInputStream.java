/*
 * Presents a byte stream from which escape codes are stripped line by line. Reads are served from
 * ByteLineBuffer's cleaned array; once it is drained, readLine collects fragments from the
 * ByteLineReader into the buffer until an end of line or end of input, then cleans the whole line
 * in one pass rather than fragment by fragment. A line longer than the configured limit fails the
 * read with an IOException.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteLineReader;
import com.seldania.sanscreen.acquisition.util.stream.EscapeCodeCleaner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream which reads lines from a given InputStream and cleans them
 * by removing ANSI escape codes.
 */
public class ShellInputStream extends InputStream {
    private final ByteLineReader reader;
    private final ByteLineBuffer lineBuffer;
    /**
     * Kilobytes times 1024; the default of 256 gives 262144 bytes.
     */
    private final int maxLineLengthBytes;

    /**
     * Defaults to an 8192-byte buffer and a 256 KB line limit.
     */
    public ShellInputStream(InputStream in) {
        this(in, 8192, 256);
    }

    public ShellInputStream(InputStream in, int maxLineLengthKb) {
        this(in, 8192, maxLineLengthKb);
    }

    public ShellInputStream(InputStream in, int bufferSize, int maxLineLengthKb) {
        this.reader = new ByteLineReader(in, bufferSize);
        this.lineBuffer = new ByteLineBuffer(bufferSize);
        this.maxLineLengthBytes = maxLineLengthKb * 1024;
    }

    @Override
    public int read() throws IOException {
        // If readLine found no more input, the buffer stays drained and -1 is returned.
        if (lineBuffer.isEmpty()) {
            readLine();
        }
        return lineBuffer.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = 0;

        // May span several lines to fill len bytes; a len of 0 returns 0 without reading.
        while (bytesRead < len) {
            if (lineBuffer.isEmpty()) {
                readLine();
            }
            int x = lineBuffer.read(b, off + bytesRead, len - bytesRead);

            if (x == -1) {
                // -1 is returned only when nothing was copied in this call, matching the
                // InputStream contract.
                return (bytesRead > 0 ? bytesRead : -1); // Return what was read so far, or -1 at end of stream
            }

            bytesRead = bytesRead + x;
        }
        return bytesRead;
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException("skip not supported");
    }

    @Override
    public int available() throws IOException {
        // Doesn't make much sense. The underlying data might buckle when cleaned/read
        return reader.available();
    }

    /**
     * Called only when the cleaned array is drained and the raw store is empty, so the bytes it
     * collects belong to one new line.
     */
    private void readLine() throws IOException {
        ByteLine line = reader.getLine();
        while (true) {
            if (!reader.readLine()) {
                // EOF
                if (lineBuffer.size() > 0) {
                    // A last line without an end of line is still cleaned and delivered; with
                    // nothing pending, the drained state makes reads return -1.
                    lineBuffer.flushAndClean();
                }
                break;
            }
            line.write(lineBuffer);

            // Checked after each fragment is appended, so the raw store can pass the limit by up
            // to one fragment before this throws.
            if (lineBuffer.size() > maxLineLengthBytes) {
                throw new IOException("Line too long: " + lineBuffer.size());
            }

            if (line.hasEol()) {
                lineBuffer.flushAndClean();
                break;
            }
        }
    }

    /**
     * Byte buffer which cleans the written line when flushed.
     */
    private static class ByteLineBuffer extends ByteArrayOutputStream {
        /**
         * The inherited buf collects raw bytes; line holds the cleaned bytes being read, with
         * lineOff as the read cursor and lineLen as the end.
         */
        private final EscapeCodeCleaner cleaner = new EscapeCodeCleaner();
        private byte[] line;
        private int lineOff = 0;
        private int lineLen = 0;

        public ByteLineBuffer(int defaultSize) {
            super(defaultSize);
            this.line = new byte[defaultSize];
        }

        public boolean isEmpty() {
            return lineOff >= lineLen;
        }

        public int read() {
            if (lineOff < lineLen) {
                // Masking maps the signed byte to 0..255 so that -1 stays reserved for end of
                // data.
                return line[lineOff++] & 0xFF;
            } else {
                return -1;
            }
        }

        public int read(byte[] b, int off, int len) {
            if (lineOff < lineLen) {
                // Copies no more than what remains of the cleaned line, which may be fewer bytes
                // than requested.
                int count = Math.min(len, lineLen - lineOff);
                System.arraycopy(line, lineOff, b, off, count);
                lineOff += count;
                return count;
            } else {
                return -1;
            }
        }

        /**
         * Rewinds the cursor, grows the cleaned array to the raw size if needed, cleans into it
         * using the length returned by clean, then resets the raw store for the next line.
         */
        public void flushAndClean() {
            lineOff = 0;
            int size = size();
            if (size > 0) {
                if (line.length < size) {
                    line = new byte[size];
                }
                lineLen = cleaner.clean(buf, 0, size, line, 0);
                reset();
            } else {
                lineLen = 0;
            }
        }
    }
}
