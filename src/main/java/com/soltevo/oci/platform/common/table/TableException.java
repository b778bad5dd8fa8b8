/*
 * Checked exception for table reads and writes, with a message and an optional cause. It shares
 * NestedStackTraceException's handling of nested causes.
 */
package com.soltevo.oci.platform.common.table;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or writing a server table.
 */
public class TableException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public TableException(String message) {
        super(message);
    }

    public TableException(String message, Throwable cause) {
        super(message, cause);
    }
}
