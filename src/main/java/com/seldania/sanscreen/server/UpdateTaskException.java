/*
 * Exception that update-task code throws and rethrows; its EJB annotation makes the container roll
 * back the enclosing transaction when it leaves a bean method.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class UpdateTaskException extends NestedStackTraceException {
    private static final long serialVersionUID = 1L;

    public UpdateTaskException(String msg) {
        super(msg);
    }

    public UpdateTaskException(String msg, Throwable cause) {
        super(msg, cause);
    }

    private UpdateTaskException() {}
}
