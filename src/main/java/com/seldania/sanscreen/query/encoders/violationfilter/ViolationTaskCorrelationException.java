/*
 * Checked EJB application exception; throwing it rolls back the container transaction, and it
 * reaches callers unwrapped.
 */
package com.seldania.sanscreen.query.encoders.violationfilter;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class ViolationTaskCorrelationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ViolationTaskCorrelationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
