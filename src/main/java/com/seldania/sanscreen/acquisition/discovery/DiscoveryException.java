/*
 * Exception for device discovery failures; both constructors only hand the message and the
 * optional cause to NestedStackTraceException.
 */
package com.seldania.sanscreen.acquisition.discovery;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure discovering devices.
 */
public class DiscoveryException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public DiscoveryException(String message) {
        super(message);
    }

    public DiscoveryException(String message, Throwable cause) {
        super(message, cause);
    }
}
