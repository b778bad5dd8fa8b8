/*
 * Implements LineReader over a byte stream, returning each line as a string with escape codes
 * removed and decoded in the configured charset. readLine gathers fragments from a ByteLineReader
 * into a ByteLineBuffer until an end of line or end of input, enforces a per-line byte limit, and
 * decodes the collected bytes in one pass. IOExceptions from reading or closing are rethrown as
 * DataSourceErrorException of type INTERNAL_ERROR.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteLineReader;
import com.seldania.sanscreen.acquisition.util.stream.EscapeCodeCleaner;
import com.seldania.sanscreen.acquisition.util.stream.InputSource;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ShellLineReader implements LineReader {
    private final int maxLineLengthBytes;
    private final ByteLineReader reader;
    private final ByteLineBuffer lineBuffer;

    public ShellLineReader(InputStream in, int bufferSize, Charset charset, int maxLineLengthKb) {
        this.reader = new ByteLineReader(in, bufferSize, charset);
        this.lineBuffer = new ByteLineBuffer(bufferSize, charset);
        this.maxLineLengthBytes = maxLineLengthKb * 1024;
    }

    /**
     * Opens the source through LineReader.open with an 8192-byte buffer, taking the charset and
     * line limit from the configuration.
     */
    public ShellLineReader(InputSource source, SshConfig config) throws DataSourceErrorException {
        this(LineReader.open(source), 8192, config.getCharset(), config.getMaxLineLengthKb());
    }

    @Override
    public String readLine() throws DataSourceErrorException {
        try {
            // Clears bytes left over from the previous line, including one abandoned by an
            // exception.
            lineBuffer.reset();

            ByteLine line = reader.getLine();
            while (true) {
                // At end of input a partial last line is still returned; null means nothing
                // remains.
                if (!reader.readLine()) {
                    if (lineBuffer.size() > 0) {
                        return lineBuffer.decodeToString();
                    }
                    return null;
                }
                line.write(lineBuffer, false);

                // Checked after each fragment, so the line may pass the limit by up to one
                // fragment before the error is raised.
                if (lineBuffer.size() > maxLineLengthBytes) {
                    String message = "Line too long: " + lineBuffer.size();
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message,
                            message);
                }

                if (line.hasEol()) {
                    return lineBuffer.decodeToString();
                }
            }
        } catch (IOException e) {
            String message = "Failed to read next line: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }

    @Override
    public void close() throws DataSourceErrorException {
        try {
            reader.close();
        } catch (IOException e) {
            String message = "Failed to close reader: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }

    /**
     * Byte buffer which decodes the written line with escape codes removed.
     */
    private static class ByteLineBuffer extends ByteArrayOutputStream {
        private final Charset charset;
        private final EscapeCodeCleaner cleaner = new EscapeCodeCleaner();
        private byte[] tmpBuf;

        public ByteLineBuffer(int defaultSize, Charset charset) {
            super(defaultSize);
            this.charset = charset;
            this.tmpBuf = new byte[defaultSize];
        }

        /**
         * Does not reset the store; readLine does that before the next line. The scratch array
         * grows to the raw size and is kept for later lines. An empty store, or a line that
         * cleaning reduces to nothing, yields "".
         */
        public String decodeToString() {
            int size = size();
            if (size == 0) {
                return "";
            }

            if (tmpBuf.length < size) {
                tmpBuf = new byte[size];
            }

            int len = cleaner.clean(buf, 0, size, tmpBuf, 0);
            return (len == 0 ? "" : new String(tmpBuf, 0, len, charset));
        }
    }
}
