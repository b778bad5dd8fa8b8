/*
 * Checked base exception whose four constructors match Exception's, so subclasses can choose a
 * message, a cause or both. The cause passed in is what Throwable prints as Caused by under this
 * trace.
 */
package com.soltevo.oci.platform.common.interfaces.data;

/**
 * Base of the checked exceptions that cross the remote interfaces: a message and, where there is
 * one, the cause, which the stack trace prints nested under this one.
 */
public class NestedStackTraceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NestedStackTraceException() {
        super();
    }

    public NestedStackTraceException(String message) {
        super(message);
    }

    public NestedStackTraceException(Throwable cause) {
        super(cause);
    }

    public NestedStackTraceException(String message, Throwable cause) {
        super(message, cause);
    }
}
