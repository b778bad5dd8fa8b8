package com.seldania.sanscreen.server.autohostres;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

/**
 * Used to wrap exceptions thrown by AutoHostResolutionSessionBean methods
 * defined in the local or remote interface.  This exception will be 
 * server side wrapper of any unchecked exceptions that may occur.
 *
 */
@ApplicationException(rollback = true)
// IgnoredClass: Documentation
@SuppressWarnings("squid:S2166")
public class AutoHostResolutionException extends NestedStackTraceException {
	
	/**
	 * Kept fixed so that instances sent across the remote boundary still deserialize; change it
	 * only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an AutoHostResolution exception with a message argument.
	 * 
	 * @param message
	 *            the exception message
	 */
	public AutoHostResolutionException(String message) {
		super(message);
	}
	
	/**
	 * Create an AutoHostResolution exception with a message and cause.
	 * @param message the exception message
	 * @param t
	 *  The exception cause
	 */
	public AutoHostResolutionException(String message, Throwable t) {
		// Passes the cause up to the parent so that the wrapped exception stays attached rather
		// than lost.
		super(message, t);
	}
	
	/**
	 * Private no argument constructor. 
	 * Do not call this method.
	 */
	@SuppressWarnings("unused")
	private AutoHostResolutionException() {}
}
