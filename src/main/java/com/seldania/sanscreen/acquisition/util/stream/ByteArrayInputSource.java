/*
 * Provides the same byte array as a fresh stream each time it is opened.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayInputSource implements InputSource {
    private final byte[] b;
    
    public ByteArrayInputSource(byte[] b) {
        this.b = b;
    }
    
    
    @Override
    public InputStream openStream() throws IOException {
        // Each call starts at the first byte; the array is not copied, so later changes to it show
        // in later streams.
        return new ByteArrayInputStream(b);
    }
}
