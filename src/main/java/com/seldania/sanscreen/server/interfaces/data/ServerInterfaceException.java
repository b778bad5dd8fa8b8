package com.seldania.sanscreen.server.interfaces.data;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A generic Exception that may be thrown during any of the methods invocations of ServerInterface
 * 
 */
public class ServerInterfaceException extends NestedStackTraceException {

    /**
     * Fixed at 1, so the serialized form must stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public ServerInterfaceException(String message) {
        super(message);
    }

    /**
     * Keeps ex as the cause for NestedStackTraceException.
     */
    public ServerInterfaceException(String message, Throwable ex) {
        super(message, ex);
    }

    /**
     * Private, so only code inside this class can build an instance with no message.
     */
    private ServerInterfaceException() {
    }

}
