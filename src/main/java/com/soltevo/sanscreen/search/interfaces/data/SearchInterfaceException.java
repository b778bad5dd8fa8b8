/*
 * Base search error on NestedStackTraceException, carrying a message and optional cause; the
 * protected no-argument constructor lets subclasses call super().
 */
package com.soltevo.sanscreen.search.interfaces.data;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

public class SearchInterfaceException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public SearchInterfaceException(String message) {
        super(message);
    }

    public SearchInterfaceException(String message, Throwable ex) {
        super(message, ex);
    }

    protected SearchInterfaceException() {
        super();
    }

}
