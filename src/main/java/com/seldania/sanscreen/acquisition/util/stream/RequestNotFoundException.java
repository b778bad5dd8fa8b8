package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;

/**
 * The Class {@code RequestNotFoundException} indicates that a simulation/replay could not find the requested match in
 * the recorded data.
 */
public class RequestNotFoundException extends IOException {
	private final Object request;

	public RequestNotFoundException(String message, Object request) {
		super(message);
		this.request = request;
	}

	/**
	 * Unchecked cast: a type mismatch surfaces as ClassCastException where the caller assigns the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public <REQ> REQ getRequest() {
		return (REQ) this.request;
	}
}
