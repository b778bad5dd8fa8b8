/*
 * Checked exception for the framework and the packages it runs; createOrCast lets catch blocks
 * rethrow any throwable as a FrameworkException without wrapping one twice.
 */
package com.seldania.sanscreen.acquisition.framework;

/**
 * Checked exception for failures of the acquisition framework and of the packages it runs.
 */
public class FrameworkException extends Exception {

	public FrameworkException() {
		super();
	}

	public FrameworkException(String message) {
		super(message);
	}

	public FrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

	public FrameworkException(Throwable cause) {
		super(cause);
	}

	/**
	 * @return the throwable itself when it is a FrameworkException, else a new one with the
	 *         message and the throwable as its cause
	 */
	public static FrameworkException createOrCast(String message, Throwable t) {
		// An existing FrameworkException, subclasses such as SimulationException included, is
		// returned unchanged and the message argument is dropped; a null t gives a new exception
		// with no cause.
		if (t instanceof FrameworkException) {
			return (FrameworkException) t;
		}
		return new FrameworkException(message, t);
	}
}
