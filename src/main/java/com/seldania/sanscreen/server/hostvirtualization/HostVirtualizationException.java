/*
 * Exception for host-virtualization failures with a message and an optional cause. As an EJB
 * application exception with rollback=true, throwing it from a bean rolls back the container
 * transaction and reaches the caller unwrapped.
 */
package com.seldania.sanscreen.server.hostvirtualization;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=true)
public class HostVirtualizationException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;
	
	public HostVirtualizationException(String message) {
		super(message);
	}

	public HostVirtualizationException(String message, Throwable cause) {
		super(message, cause);
	}

}
