/*
 * Checked exception for parameter reads and writes, with a message and an optional cause. It
 * shares NestedStackTraceException's handling of nested causes.
 */
package com.soltevo.oci.platform.common.param;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or writing a server parameter.
 */
public class ParamException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public ParamException(String message) {
        super(message);
    }

    public ParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
