/*
 * Exception raised when reading or changing applications. It extends NestedStackTraceException and
 * may carry a cause.
 */
package com.seldania.sanscreen.server.application;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or changing applications.
 */
public class ApplicationException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
