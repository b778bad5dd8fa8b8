/*
 * Signals an acquisition-identification failure with a message and optional cause, both handed to
 * the superclass. Because of @ApplicationException(rollback=true), the EJB container passes it to
 * the caller as thrown and marks the current transaction for rollback.
 */
package com.seldania.sanscreen.acquisition.identify;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

import org.apache.log4j.Logger;

@ApplicationException(rollback=true)
public class AcqIdentifyException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    final static transient Logger logger = Logger.getLogger("com.seldania.sanscreen.acquisition.identify");

    public AcqIdentifyException(String message) {
        super(message);
    }

    public AcqIdentifyException(String message, Throwable cause) {
        super(message, cause);
    }
}
