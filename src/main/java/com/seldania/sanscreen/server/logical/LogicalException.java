package com.seldania.sanscreen.server.logical;

import javax.ejb.ApplicationException;

/**
 * Checked exception that the container passes to the caller as is. rollback = true marks the
 * current transaction for rollback whenever a bean method throws it.
 */
@ApplicationException(rollback = true)
public class LogicalException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with the specified detail message.
     * @param msg the detail message
     */
    public LogicalException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * <p>Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param  message the detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method).
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     * 
     */
    public LogicalException(String message, Throwable cause) {
        super(message, cause);
    }

}
