/*
 * An unchecked exception for failed remote HTTP calls that keeps the HTTP status code beside the
 * message and cause.
 */
package com.soltevo.oci.platform.http;

/**
 * A remote call over HTTP that failed for a reason the caller did not declare: no answer, an error
 * status without a declared exception, or an answer that could not be read.
 */
public class RmiHttpRuntimeException extends RuntimeException {

    private final int statusCode;

    public RmiHttpRuntimeException(String message, Throwable cause) {
        // Delegates with status 0, the value that getStatusCode keeps for a call that got no
        // answer.
        this(message, 0, cause);
    }

    public RmiHttpRuntimeException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /**
     * @return the HTTP status of the answer, or 0 when none was received
     */
    public int getStatusCode() {
        return statusCode;
    }
}
