/*
 * Checked exception with a message and an optional cause, declared by the EmuManager HTTP client
 * methods.
 */
package com.soltevo.oci.performance.naspath.data;

public class EmuManagerException extends Exception {

	private static final long serialVersionUID = -1L;

	public EmuManagerException(String message) {
		super(message);
	}

	public EmuManagerException(String message, Throwable e) {
		super(message, e);
	}

	@SuppressWarnings("unused")
	private EmuManagerException() {
	}
}
