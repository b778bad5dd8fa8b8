package com.seldania.sanscreen.server.reportsubscribe;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

/**
 * When thrown from an EJB method, the container marks the transaction for rollback and passes this
 * exception to the caller as it is, not wrapped.
 */
@ApplicationException(rollback = true)
public class ReportSubscribeException extends NestedStackTraceException
{
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor taking only a string error message.
     *
     * @param msg -- error message describing the exception
     */
    public ReportSubscribeException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor taking an error message and an underlying exception.
     *
     * @param msg   --- error message describing the exception
     * @param cause -- an exception to chain
     */
    public ReportSubscribeException(String msg,
                         Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * Must construct with information
     */
    @SuppressWarnings("unused")
    private ReportSubscribeException()
    {
    }
}
