/*
 * Supplies each thread its own counting stream over a temporary file channel from the shared
 * tracker, created on that thread's first get().
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Gives each thread its own counting output stream onto a temporary file channel, avoiding the need for synchronisation.
 * 
 */
public class CountingFileChannelOutputStreamLocal extends ThreadLocal<CountingFileChannelOutputStream> {
    
    private static final Logger logger = Logger.getLogger(CountingFileChannelOutputStreamLocal.class);
    
    private final TempFileTracker tempFileTracker;
    
    public CountingFileChannelOutputStreamLocal(TempFileTracker tempFileTracker) {
        this.tempFileTracker = tempFileTracker;
    }
    
    @Override
    protected CountingFileChannelOutputStream initialValue() {
        try {
            // Channel creation is delegated to the tracker passed in.
            return new CountingFileChannelOutputStream(tempFileTracker.createTempFileChannel());
        }
        catch (IOException ioe) {
            logger.error("Failed to create a temporary file channel", ioe);
            // The failure is only logged, so get() yields null on this thread and callers must
            // check for it.
            return null;
        }
    }
}
