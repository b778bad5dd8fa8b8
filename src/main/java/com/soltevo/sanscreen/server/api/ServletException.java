/*
 * An unchecked exception carrying a message and a cause, so callers need not declare it.
 */
package com.soltevo.sanscreen.server.api;

public class ServletException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServletException(String message, Throwable cause) {
        super(message, cause);
    }
}
