package com.seldania.management.session;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading the server resources status.
 */
public class ManagementException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ManagementException(String message) {
        super(message);
    }

    public ManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
