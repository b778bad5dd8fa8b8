/*
 * Stand-in for the mibble library's MibLoaderException (mibble is served by no registry here):
 * thrown when a MIB module file cannot be parsed or its names cannot be resolved.
 */
package net.percederberg.mibble;

import java.io.File;

public class MibLoaderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This holds one error only, as "file:line: message", unlike mibble's, which carries a
     * MibLoaderLog.
     */
    public MibLoaderException(File file, int line, String message) {
        super(file.getName() + ":" + line + ": " + message);
    }
}
