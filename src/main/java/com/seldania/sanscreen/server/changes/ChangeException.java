/*
 * Exception raised when changes cannot be built or read. It extends NestedStackTraceException and
 * may carry a cause.
 */
package com.seldania.sanscreen.server.changes;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure building or reading changes.
 */
public class ChangeException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ChangeException(String message) {
        super(message);
    }

    public ChangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
