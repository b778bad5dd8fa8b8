package com.seldania.sanscreen.acquisition.process.error;

/**
 * Unchecked. When thrown while draining output, the process is destroyed with OUTPUT_ERROR.
 */
@SuppressWarnings("serial")
/**
 * A fatal error reading Output from Process
 */
public class FatalOutputException extends RuntimeException {
	public FatalOutputException(String message) {
		super(message);
	}

	public FatalOutputException(String message, Throwable cause) {
		super(message, cause);
	}
}
