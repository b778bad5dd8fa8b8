/*
 * Checked exception that the session methods declare; one constructor takes a message, and the
 * other takes a message plus the cause it keeps for getCause.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * A failure the acquisition server reports for a call.
 */
public class AcquisitionServerException extends Exception {

    public AcquisitionServerException(String message) {
        super(message);
    }

    public AcquisitionServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
