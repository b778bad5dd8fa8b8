/*
 * Checked server failure that callers cannot recover from. It takes a message and an optional
 * cause from NestedStackTraceException, so it crosses the remote interfaces like the other checked
 * exceptions.
 */
package com.soltevo.oci.platform.common;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure inside the server that the caller cannot mend.
 */
public class InternalServerException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public InternalServerException(String message) {
        super(message);
    }

    public InternalServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
