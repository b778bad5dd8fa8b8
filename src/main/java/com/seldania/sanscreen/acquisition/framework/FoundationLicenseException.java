/*
 * A FrameworkException whose three constructors pass a message, a cause, or both straight to the
 * parent.
 */
package com.seldania.sanscreen.acquisition.framework;

public class FoundationLicenseException extends FrameworkException {

	public FoundationLicenseException(String message) {
		super(message);
	}

	public FoundationLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public FoundationLicenseException(Throwable cause) {
		super(cause);
	}

}
