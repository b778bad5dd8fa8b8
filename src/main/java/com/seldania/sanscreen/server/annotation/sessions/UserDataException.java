/*
 * Exception raised when reading or changing user data, meaning annotations, their types and their
 * values. It may carry a cause.
 */
package com.seldania.sanscreen.server.annotation.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or changing user data: annotations, their types and values.
 */
public class UserDataException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public UserDataException(String message) {
        super(message);
    }

    public UserDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
