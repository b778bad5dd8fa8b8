/*
 * Funnels update tasks through one lazily created shared instance. Each task first takes a
 * PriorityLock keyed by the task, then goes to a session bean looked up by its JNDI name, and the
 * lock is released in finally whatever the outcome. Listeners registered here are handed on to
 * that lock.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.interfaces.session.SessionFactory;
import com.soltevo.oci.server.startup.StartupState;
import com.seldania.sanscreen.server.sessions.UpdateTaskExecuteSession;

/**
 * We handle only one task at a time. This instance executes the tasks.
 */
public class UpdateTaskSynchronizer implements UpdateTaskExecutor {
    private static UpdateTaskSynchronizer instance = null;

    private PriorityLock taskPriorityLock = new PriorityLock();

    public static synchronized UpdateTaskSynchronizer getInstance() throws UpdateTaskException {
        if (instance == null) {
            instance = new UpdateTaskSynchronizer();
        }
        return instance;
    }

    private UpdateTaskSynchronizer() {}

    @Override
    public boolean execute(UpdateTask task) throws UpdateTaskException {
        // While startup state reports new OData ingestion, every task is refused here, before the
        // lock is taken.
        if (StartupState.INSTANCE.isNewOdataIngestion()) {
            throw new UpdateTaskException("New odata ingestion: update tasks disabled");
        }
        try {
            taskPriorityLock.lock(task);
            UpdateTaskExecuteSession updateTaskExecuteSession = (UpdateTaskExecuteSession) SessionFactory.createSession(
                    "java:global/compose/UpdateTaskExecuteSessionEJB!com.seldania.sanscreen.server.sessions.UpdateTaskExecuteSession");
            return updateTaskExecuteSession.execute(task);
        } catch (UpdateTaskException e) {
            throw e;
        } catch (Exception e) {
            throw new UpdateTaskException("Failed execute task: " + task.getClass(), e);
        } finally {
            // Runs on every exit path, so a failed task never keeps the lock held.
            taskPriorityLock.unlock(task);
        }
    }

    public void registerUpdateTaskListener(UpdateTaskListener listener) {
        taskPriorityLock.addUpdateTaskListener(listener);
    }
}
