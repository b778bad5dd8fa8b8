/*
 * Exception for approval failures; its EJB annotation makes the container roll back the current
 * transaction when it leaves a bean method. It also declares a package-visible log4j logger.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

import org.apache.log4j.Logger;

@ApplicationException(rollback = true)
public class ApproveException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;
    static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server.approve");

    public ApproveException(String message) {
        super(message);
    }

    public ApproveException(String message, Throwable cause) {
        super(message, cause);
    }

}
