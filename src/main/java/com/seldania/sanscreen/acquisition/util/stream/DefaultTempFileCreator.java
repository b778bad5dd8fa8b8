/*
 * Creates a new temporary file in the default temp directory, named from a fixed prefix plus the
 * caller's prefix, with a chosen or default suffix.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DefaultTempFileCreator implements TempFileCreator {
    
    public static final String DEFAULT_PREFIX = "OCI_Acq_";
    
    private final String prefix;
    
    private final String suffix;

    public DefaultTempFileCreator(String prefix) {
        this(prefix, null);
    }
    
    public DefaultTempFileCreator(String prefix, String suffix) {
        // A null prefix leaves just DEFAULT_PREFIX; a prefix of "cache" gives "OCI_Acq_cache".
        this.prefix = DEFAULT_PREFIX + Strings.nullToEmpty(prefix);
        this.suffix = suffix == null ? ".tmp" : suffix;
    }

    /* (non-Javadoc)
     * @see com.seldania.sanscreen.acquisition.util.stream.TempFileCreator#createTempFile()
     */
    @Override
    public File createTempFile() throws IOException {
        // Random characters go between prefix and suffix, and the file already exists on return.
        return Files.createTempFile(prefix, suffix).toFile();
    }

}
