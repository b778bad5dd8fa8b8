package com.seldania.sanscreen.server.autohostres;

import javax.ejb.ApplicationException;

/**
 * This exception can be thrown by AutoHostResolutionSessionBean methods
 * defined in the local or remote interface indicating to the client that 
 * the requested operation has been aborted and the server side transaction
 * has been rolled back.
 *
 */
@ApplicationException(rollback = true)
// IgnoredClass: Documentation
@SuppressWarnings("squid:S2166")
public class AhrAbortException extends AutoHostResolutionException {
	
	/**
	 * The class is an ApplicationException with rollback = true, so the client gets it unwrapped
	 * and the server transaction is rolled back.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create an Ahr auto Host resolution abort exception.
	 * @param message
	 *  The abort exception message
	 */
	public AhrAbortException(String message) {
		super(message);
	}
	
	/**
	 * Create an Ahr Abort exception with the default "abort" message.
	 */
	public AhrAbortException() {
		// A fixed "abort" text for callers that have no more specific reason to give.
		super("abort");
	}
}
