package com.seldania.sanscreen.server.validation;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure validating paths and policies.
 */
public class ValidationException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
