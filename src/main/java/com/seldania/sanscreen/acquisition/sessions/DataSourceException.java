/*
 * Reports a data source failure through NestedStackTraceException, with either a message alone or
 * a message and its cause.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or changing data sources on the server.
 */
public class DataSourceException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
