/*
 * Checked exception that carries only a message; no constructor here takes a cause.
 */
package com.seldania.sanscreen.server.resolve;

/**
 * Thrown when identifications cannot be read, validated, staged or committed.
 */
public class ResolveException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResolveException(String message) {
        super(message);
    }
}
