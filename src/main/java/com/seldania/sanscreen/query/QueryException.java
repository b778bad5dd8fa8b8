/*
 * Exception raised when a query fails to run. It extends NestedStackTraceException and may carry a
 * cause.
 */
package com.seldania.sanscreen.query;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure running a query.
 */
public class QueryException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
