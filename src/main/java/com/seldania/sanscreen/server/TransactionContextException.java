/*
 * Exception type that the EJB annotation makes roll back the current transaction when it escapes a
 * bean method; callers build it from a message and an optional cause.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class TransactionContextException extends NestedStackTraceException {
    private static final long serialVersionUID = 1L;

    private TransactionContextException() {}

    public TransactionContextException(String msg) {
        super(msg);
    }

    public TransactionContextException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
