package com.seldania.sanscreen.acquisition.util.stream;

import static com.seldania.sanscreen.acquisition.util.stream.ByteUtils.CR;
import static com.seldania.sanscreen.acquisition.util.stream.ByteUtils.LF;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Reads lines of bytes from a stream into a reusable {@link ByteLine}.
 * 
 */
public class ByteLineReader implements Closeable {

    /** the underlying stream */
    protected final InputStream in;
    /** Buffered byte data */
    private final byte[] buf;
    /** Current position in buffer */
    private int pos = 0;
    /** Filled portion of the buffer */
    protected int len = 0;
    /** Number of bytes read from this stream */
    private long bytesRead = 0;
    /**
     * The line this class was constructed for. It reads content from the stream and can then be
     * accessed by client code
     */
    protected final ByteLine line;


    public ByteLineReader(InputStream in, int bufferSize) {
        this(in, bufferSize, null);
    }


    public ByteLineReader(InputStream in, int bufferSize, Charset charset) {
        this.in = Objects.requireNonNull(in);
        this.buf = new byte[bufferSize];

        // The line capacity equals the buffer size, so longer lines come back in pieces.
        this.line = new ByteLine(bufferSize, charset);
    }


    public ByteLine getLine() {
        return line;
    }


    /**
     * @return the total number of bytes read from the stream
     */
    public long getBytesRead() {
        return bytesRead;
    }


    /**
     * Reads a new line terminated by an EOL marker (i.e. CR, LF, or CRLF).
     * 
     * @return Returns true if new data was fetched
     * @throws IOException If an I/O error occurs
     */
    public boolean readLine() throws IOException {
        // reset runs first, so even an EOF result leaves an empty line with startMissing updated.
        line.reset();
        // len stays -1 after EOF, so every later call returns false without reading.
        if (len == -1) {
            return false; // EOF found and buffer is empty
        }

        final byte[] buf = this.buf;
        boolean lastByteWasCr = false;

        while (true) {
            if (pos >= len) {
                // Buffer is exhausted; refill it from the stream.
                fill();
            }

            if (len == -1) {
                // The stream ended (EOF) before a newline character was found. However the return
                // value is still true if there was any data appended to the line - i.e. if some
                // data was buffered from the previous invocation.
                line.eofFound();
                return line.hasData();
            }

            final int startPos = pos;
            int lineLength = 0;
            // Captured once per buffer pass. lineLength counts only the bytes copied in this pass.
            final int remainingCapacity = line.remainingCapacity();
            while (pos < len) {
                if (lastByteWasCr) {
                    // The byte after a CR is checked even across a refill, so a CRLF split between
                    // two reads still forms one separator. Any other byte is left for the next
                    // line.
                    if (buf[pos] == LF) {
                        line.appendSeparator(LF);
                        pos++;
                    }
                    line.append(buf, startPos, lineLength);
                    return true;
                }
                final byte b = buf[pos];
                if (b == CR) {
                    lastByteWasCr = true;
                    line.appendSeparator(CR);
                    pos++; // A following LF is still skipped (or line break at buffer boundary)
                    continue;
                }
                if (b == LF) {
                    line.appendSeparator(LF);
                    pos++;
                    line.append(buf, startPos, lineLength);
                    return true;
                }
                // The line is full. What fits is returned with eolFound false, and the rest begins
                // the next line, which reset marks as startMissing.
                if (lineLength >= remainingCapacity) {
                    line.append(buf, startPos, lineLength);
                    return true;
                }
                lineLength++;
                pos++;
            }
            // The buffer ran out mid-line. The partial content is kept and the loop refills.
            line.append(buf, startPos, lineLength);
        }
    }


    /**
     * Fills the buffer
     */
    protected void fill() throws IOException {
        // A value of -1 stays in len as the EOF marker.
        len = in.read(buf);
        if (len > 0) {
            // Counts bytes taken from the stream, including ones not yet returned in a line.
            bytesRead += len;
        }
        pos = 0;
    }


    /**
     * Returns the number of bytes that can be read (or skipped over) from this buffered reader
     * without blocking by the next caller of a method for this stream.
     * 
     * @return the number of bytes that can be read from this buffered reader without blocking.
     */
    public int available() throws IOException {
        int count = in.available();
        // After EOF len is -1, so only the stream's own estimate is returned.
        if (pos < len) {
            count += len - pos;
        }
        return count;
    }


    @Override
    public void close() throws IOException {
        in.close();
    }
}
