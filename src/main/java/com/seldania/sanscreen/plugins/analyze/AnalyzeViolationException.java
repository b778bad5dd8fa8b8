package com.seldania.sanscreen.plugins.analyze;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

import javax.ejb.ApplicationException;

/**
 * Analyze Violation Exception
 * 
 */
@ApplicationException(rollback = true)
public class AnalyzeViolationException extends NestedStackTraceException {
	/**
	 * As an EJB application exception with rollback, throwing it rolls back the container
	 * transaction and reaches the caller unwrapped.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Analyze Violation Exception constructor
	 * @param msg - Error message
	 */
	public AnalyzeViolationException(String msg) {
		super(msg);
	}
	
	/**
	 * Analyze Violation Exception constructor
     * @param msg - Error message
     * @param cause - Cause exception
     */
	public AnalyzeViolationException( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
