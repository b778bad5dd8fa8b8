/*
 * Checked exception carrying only a message; callers must catch or declare it when a resolve or
 * validation fails.
 */
package com.soltevo.ci.ar.engine;

/**
 * Thrown when a resolve or validation fails.
 */
public class ArException extends Exception {
    private static final long serialVersionUID = 1L;

    public ArException(String message) {
        super(message);
    }
}
