/*
 * Checked exception raised when port WWNs cannot be generated for the given arguments, or when a
 * conversion is not supported.
 */
package com.seldania.sanscreen.task.simulation.port;

public class PortResolverException extends Exception {

	public PortResolverException() {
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
