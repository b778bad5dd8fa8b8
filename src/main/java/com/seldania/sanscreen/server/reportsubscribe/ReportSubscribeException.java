/*
 * Subclass of NestedStackTraceException that passes a message, and optionally a cause, to its
 * parent's constructors.
 */
package com.seldania.sanscreen.server.reportsubscribe;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

public class ReportSubscribeException extends NestedStackTraceException {

    public ReportSubscribeException(String message) {
        super(message);
    }

    public ReportSubscribeException(String message, Throwable cause) {
        super(message, cause);
    }

    private ReportSubscribeException() {}

}
