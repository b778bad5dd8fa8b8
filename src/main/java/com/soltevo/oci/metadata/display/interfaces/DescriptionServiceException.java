/*
 * Checked exception for description service failures, with constructors taking a message, a cause,
 * or both.
 */
package com.soltevo.oci.metadata.display.interfaces;

public class DescriptionServiceException extends Exception {

    public DescriptionServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public DescriptionServiceException(String message) {
        super(message);
    }

    public DescriptionServiceException(Throwable cause) {
        super(cause);
    }

    /**
     * The private no-argument constructor prevents creating one with neither message nor cause.
     */
    private DescriptionServiceException() {}
}
