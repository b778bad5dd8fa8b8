/*
 * Exception reported by acquisition-unit operations, built with no arguments, with a message, or
 * with a message plus a cause.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

/**
 * It reaches EJB clients unwrapped, and rollback = true makes the container roll back the current
 * transaction when it is thrown.
 */
@ApplicationException(rollback = true)
public class AcquisitionUnitException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public AcquisitionUnitException() {};

    public AcquisitionUnitException(String str) {
        super(str);
    }

    public AcquisitionUnitException(String str, Throwable e) {
        super (str,e);
    }

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
