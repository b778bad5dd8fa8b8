/*
 * Carries only a message and an optional cause; it is checked, so callers must catch or declare
 * it.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * Thrown by an integrity check when collected data is inconsistent (a dangling reference, an
 * invalid or missing key value).
 */
public class IntegrityException extends Exception {

	public IntegrityException(String message) {
		super(message);
	}

	public IntegrityException(String message, Throwable cause) {
		super(message, cause);
	}
}
