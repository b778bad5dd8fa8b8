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
}
