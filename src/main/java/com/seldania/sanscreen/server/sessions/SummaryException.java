/*
 * Reports a failure while building summaries, made from a message or from a message and its cause;
 * both constructors only forward to NestedStackTraceException.
 */
package com.seldania.sanscreen.server.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure building the inventory summaries.
 */
public class SummaryException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public SummaryException(String message) {
        super(message);
    }

    public SummaryException(String message, Throwable cause) {
        super(message, cause);
    }
}
