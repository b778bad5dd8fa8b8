/*
 * Exception raised when a login to the server fails. It may carry a cause.
 */
package com.seldania.sanscreen.server.dataobject;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failed login to the server.
 */
public class LoginException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public LoginException(String message) {
        super(message);
    }

    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
