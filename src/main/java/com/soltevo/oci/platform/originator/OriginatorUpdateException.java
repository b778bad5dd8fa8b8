/*
 * Exception marked @ApplicationException(rollback = true). When an EJB method throws it, the
 * container hands it to the caller unwrapped and marks the current transaction for rollback.
 */
package com.soltevo.oci.platform.originator;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class OriginatorUpdateException extends NestedStackTraceException {
    private static final long serialVersionUID = 1L;

    public OriginatorUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public OriginatorUpdateException(String message) {
        super(message);
    }

}
