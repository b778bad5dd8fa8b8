/*
 * Checked exception for user management failures, made from a message alone or from a message plus
 * a cause, which Exception keeps for getCause.
 */
package com.seldania.sanscreen.usermanager.interfaces.data;

/**
 * A user management call that failed: an unknown user, a bad password, a missing right.
 */
public class UserException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }
}
