/*
 * Carries storage migration failures, either as a message alone or as a message with its cause,
 * and both constructors pass their arguments straight to NestedStackTraceException.
 */
package com.seldania.sanscreen.server.migration.sessions;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure reading or running a storage migration.
 */
public class MigrationException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
