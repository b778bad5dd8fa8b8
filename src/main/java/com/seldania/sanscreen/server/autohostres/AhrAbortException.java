/*
 * Checked resolution exception that marks an abort, with the message "abort" when no message is
 * given.
 */
package com.seldania.sanscreen.server.autohostres;

public class AhrAbortException extends AutoHostResolutionException {
    private static final long serialVersionUID = 1L;

    public AhrAbortException(String message) {
        super(message);
    }

    public AhrAbortException() {
        super("abort");
    }
}
