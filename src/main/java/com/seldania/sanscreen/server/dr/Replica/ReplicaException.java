/*
 * A checked exception for failed replica configuration builds. Its EJB annotation makes the
 * container roll back the current transaction when it propagates.
 */
package com.seldania.sanscreen.server.dr.Replica;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class ReplicaException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReplicaException(String msg) {
        super(msg);
    }

    public ReplicaException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
