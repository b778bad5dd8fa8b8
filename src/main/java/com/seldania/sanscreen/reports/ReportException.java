/*
 * Exception raised when a report cannot be built. It extends NestedStackTraceException and may
 * carry a cause.
 */
package com.seldania.sanscreen.reports;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure building a report.
 */
public class ReportException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ReportException(String message) {
        super(message);
    }

    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
