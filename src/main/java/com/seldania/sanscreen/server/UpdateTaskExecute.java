/*
 * Runs a Task inside a given TransactionContext through one shared, lazily created instance, and
 * clears all caches via CacheFactory whenever the task fails. Both getInstance and run are
 * synchronized, so task runs through this instance never overlap.
 */
package com.seldania.sanscreen.server;

import com.seldania.sanscreen.server.cache.CacheFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateTaskExecute {
    private static final Logger logger = LogManager.getLogger("com.seldania.sanscreen.server");

    private static UpdateTaskExecute instance = null;

    public static synchronized UpdateTaskExecute getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new UpdateTaskExecute();
        return instance;
    }

    /**
     * Any failure resets caches before propagating; UpdateTaskException passes through unchanged,
     * others are wrapped with the task's class name.
     */
    public synchronized boolean run(TransactionContext transactionContext, Task task) throws UpdateTaskException {
        try {
            return task.runTask(transactionContext);
        } catch (UpdateTaskException e) {
            resetAllCache();
            throw e;
        } catch (Exception e) {
            resetAllCache();
            throw new UpdateTaskException("Failed to run task " + task.getClass().getName(), e);
        }
    }

    /**
     * Reset failures are logged as fatal and swallowed, so the caller sees the task's exception.
     */
    private void resetAllCache() {
        try {
            CacheFactory.getInstance().resetAllCache();
        } catch (Exception ex) {
            logger.fatal("Failed to reset AllCache ", ex);
        }
    }
}
