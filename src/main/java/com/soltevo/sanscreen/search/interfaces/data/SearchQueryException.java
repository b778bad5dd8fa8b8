/*
 * Query error extending NestedStackTraceException directly, not SearchInterfaceException, so
 * catching SearchInterfaceException does not catch it; it can wrap a bare cause.
 */
package com.soltevo.sanscreen.search.interfaces.data;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

public class SearchQueryException extends NestedStackTraceException {

	private static final long serialVersionUID = 1L;

	public SearchQueryException(Throwable cause) {
		super(cause);
	}

	public SearchQueryException(String message) {
		super(message);
	}
	
	public SearchQueryException(String message, Throwable ex) {
		super(message, ex);
	}

	private SearchQueryException() {
		super();
	}

}
