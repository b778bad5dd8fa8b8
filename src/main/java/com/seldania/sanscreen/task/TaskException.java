/*
 * Reports a task failure through three constructors (none, a message, or a message and a cause),
 * each forwarding unchanged to the matching NestedStackTraceException constructor.
 */
package com.seldania.sanscreen.task;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure building, reading or running a task.
 */
public class TaskException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public TaskException() {
        super();
    }

    public TaskException(String message) {
        super(message);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
