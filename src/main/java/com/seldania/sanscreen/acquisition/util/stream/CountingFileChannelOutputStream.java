package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.commons.io.output.CountingOutputStream;

/**
 * An output stream that writes to a file channel and keeps track of the number of bytes written.
 * 
 * 
 * @see #getFileChannel()
 */
public class CountingFileChannelOutputStream extends CountingOutputStream {
    
    public CountingFileChannelOutputStream(FileChannel fileChannel) {
        super(new FileChannelOutputStream(fileChannel));
    }
    
    public FileChannel getFileChannel() {
        // The cast holds because the constructor wraps the channel in a FileChannelOutputStream.
        return ((FileChannelOutputStream)out).getChannel();
    }

    @Override
    public void close() throws IOException {
        // Closing only flushes, so the channel can be reused afterwards. Whoever created the
        // channel must close it.
        flush(); // DO NOT call super.close(), the file channel stays open
    }
}
