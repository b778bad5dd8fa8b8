/*
 * Exception raised when the server audit cannot be written or read. It may carry a cause.
 */
package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure writing or reading the server audit.
 */
public class AuditException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public AuditException(String message) {
        super(message);
    }

    public AuditException(String message, Throwable cause) {
        super(message, cause);
    }
}
