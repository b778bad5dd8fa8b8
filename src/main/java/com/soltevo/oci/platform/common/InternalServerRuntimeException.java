/*
 * Unchecked counterpart of InternalServerException; it extends RuntimeException directly, so
 * callers need not declare it.
 */
package com.soltevo.oci.platform.common;

/**
 * An unchecked failure inside the server that the caller cannot mend.
 */
public class InternalServerRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalServerRuntimeException(String message) {
        super(message);
    }

    public InternalServerRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
