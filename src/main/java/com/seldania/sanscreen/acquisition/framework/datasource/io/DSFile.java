package com.seldania.sanscreen.acquisition.framework.datasource.io;

import java.io.IOException;

/**
 * Shared by every output handle the framework tracks by name, including null sinks that discard
 * what is written.
 */
public interface DSFile {
    
    /**
     * Implementations may make this a no-op, as DSFileExternallyManaged does.
     */
    void close() throws IOException;
    
    String getFileName();
    
    /**
     *
     * @return True if file name represents a 'null' file, like
     * {@link DSNullWriter}.
     */
    boolean isDummy();
}
