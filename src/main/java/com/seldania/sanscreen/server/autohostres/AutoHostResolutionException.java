/*
 * Checked exception for host resolution failures; its public constructors all take a message, one
 * also takes a cause, and the no-argument constructor is private.
 */
package com.seldania.sanscreen.server.autohostres;

public class AutoHostResolutionException extends Exception {
    private static final long serialVersionUID = 1L;

    public AutoHostResolutionException(String message) {
        super(message);
    }
    
    public AutoHostResolutionException(String message, Throwable cause) {
        super(message, cause);
    }

    @SuppressWarnings("unused")
    private AutoHostResolutionException() {}
}
