package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import java.io.IOException;
import java.nio.file.Path;

/**
 * An object capable of performing signature verification on jar files.
 */
public interface SignatureVerifier {
    /**
     * Verifies the digital signature of a jar file, against the on-board
     * trusted certificate(s).
     * @param jarFile jar file to be checked
     * @return {@code true} if verified, or {@code false} if verification has failed
     * @throws IOException if transient I/O error prevents verification
     */
    boolean verifyJar(Path jarFile) throws IOException;
}
