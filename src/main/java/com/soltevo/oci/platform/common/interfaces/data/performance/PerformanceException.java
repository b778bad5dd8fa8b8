/*
 * Checked exception for performance data work, with a message and an optional cause. It inherits
 * NestedStackTraceException's handling of nested causes.
 */
package com.soltevo.oci.platform.common.interfaces.data.performance;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reporting or reading performance data.
 */
public class PerformanceException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public PerformanceException(String message) {
        super(message);
    }

    public PerformanceException(String message, Throwable cause) {
        super(message, cause);
    }
}
