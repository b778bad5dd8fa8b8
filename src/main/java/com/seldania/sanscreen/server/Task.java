/*
 * Base for transactional tasks: runTask wraps a subclass's run with start, end and failure log
 * lines, records the transaction time as the start time, and adds the task name and logger prefix
 * to any UpdateTaskException. Subclasses also expose the history objects and violations they
 * changed.
 */
package com.seldania.sanscreen.server;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;

import java.io.Serializable;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Task implements Serializable {
    protected String taskClassName;
    protected long startTime;
    protected static final transient Logger logger = LogManager.getLogger("com.seldania.sanscreen.server");
    protected String loggerPrefix = "";

    protected Task() {
        // Uses the runtime subclass's simple name; an anonymous subclass therefore gets an empty
        // name.
        this.taskClassName = this.getClass().getSimpleName();
    }

    /**
     * Runs the the task.
     *
     * @param transactionContext TransactionContext
     * @return true in case of changes, false otherwise
     * @throws UpdateTaskException failed to run task
     */

    public boolean runTask(TransactionContext transactionContext) throws UpdateTaskException {
        boolean update;
        logger.info("<<<<<<<<<<<<<<<<  Start Transaction {} : {}  >>>>>>>>>>>>>>>>", taskClassName, loggerPrefix);

        // Set before run, so getStartTime is valid even when run fails.
        this.startTime = transactionContext.getTime();
        try {
            update = run(transactionContext);
        } catch (UpdateTaskException e) {
            logger.error(">>>>>>>>>>>>>>>>  Failed Transaction {} : {}  <<<<<<<<<<<<<<<<", taskClassName, loggerPrefix);
            // Only UpdateTaskException is logged and wrapped here; unchecked exceptions from run
            // pass through with no failure log line.
            throw new UpdateTaskException("Failed to run " + taskClassName + loggerPrefix, e);
        }

        logger.info(">>>>>>>>>>>>>>>>  End Transaction {} : {}  <<<<<<<<<<<<<<<<", taskClassName, loggerPrefix);
        return update;
    }

    public long getStartTime() {
        return startTime;
    }

    public abstract boolean run(TransactionContext transactionContext) throws UpdateTaskException;

    /**
     * The prefix is appended straight after the class name in the exception text, so it must carry
     * its own separator.
     */
    protected void setLoggerPrefix(String loggerPrefix) {
        this.loggerPrefix = loggerPrefix;
    }

    /**
     * @return return all history obj changes
     */
    public abstract List<HistoryObject> getAllHistoryObjectChanges();

    /**
     * @return return all violation changes
     */
    public abstract List<Violation> getAllViolationChanges();
}
