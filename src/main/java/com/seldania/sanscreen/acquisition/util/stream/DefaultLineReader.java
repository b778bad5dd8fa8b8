/*
 * Reads text lines for the LineReader interface from an InputSource, a byte stream decoded with a
 * given charset, or a String. I/O failures from reading or closing are rethrown as
 * DataSourceErrorException of type INTERNAL_ERROR, using the same text for both messages.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * Default implementation using {@link InputStreamReader} and {@link BufferedReader}
 * 
 * 
 * @see #readLine()
 */
public class DefaultLineReader implements LineReader {
    
    private final BufferedReader reader;
    

    public DefaultLineReader(InputSource source, Charset charset) throws DataSourceErrorException {
        // The stream opened from the source is handed to the stream constructor, so close() later
        // closes it too.
        this(LineReader.open(source), charset);
    }
    
    
    public DefaultLineReader(InputStream in, Charset charset) {
        // Buffers ByteUtils.BUFFER_SIZE, 8192 chars, on top of the charset decoder.
        this.reader = new BufferedReader(new InputStreamReader(in, charset), ByteUtils.BUFFER_SIZE);
    }
    
    
    public DefaultLineReader(String input) {
        this.reader = new BufferedReader(new StringReader(input));
    }


    @Override
    public String readLine() throws DataSourceErrorException {
        try {
            // Returns the line without its CR, LF or CRLF terminator, and null once the input is
            // used up.
            return reader.readLine();
        }
        catch (IOException e) {
            String message = "Failed to read next line: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }


    @Override
    public void close() throws DataSourceErrorException {
        try {
            // Closing the BufferedReader also closes the wrapped reader and its stream.
            reader.close();
        }
        catch (IOException e) {
            String message = "Failed to close reader: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
        }
    }
}
