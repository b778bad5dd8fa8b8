/*
 * Checked exception whose EJB ApplicationException annotation, with rollback true, makes the
 * container roll back the current transaction when it is thrown; the constructors only pass
 * message and cause to Exception.
 */
package com.seldania.sanscreen.task.simulation.port;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class PortResolverException extends Exception {
    private static final long serialVersionUID = 1L;

    public PortResolverException() {
        super();
    }

    public PortResolverException(String message) {
        super(message);
    }

    public PortResolverException(String message, Throwable cause) {
        super(message, cause);
    }

    public PortResolverException(Throwable cause) {
        super(cause);
    }
}
