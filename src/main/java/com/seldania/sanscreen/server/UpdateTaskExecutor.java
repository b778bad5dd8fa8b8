package com.seldania.sanscreen.server;

/**
 * Interface that all UpdateTaskExecutors should implement.
 */

public interface UpdateTaskExecutor {
    /**
     * Runs the given task; any failure is reported as UpdateTaskException.
     */
    boolean execute(UpdateTask task) throws UpdateTaskException;
}
