package com.seldania.sanscreen.acquisition.util.parallel;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Wrapper for tasks that will be run in parallel in some collections of targets and subsequently collect outcomes of those tasks in modeling objects.
 *
 * @param <TARGET> the target of which data this task will provide
 * @param <RESULT> what it will provide
 */
public class CallableWrapper<TARGET,RESULT> implements Callable<RESULT> {
    /**
     * Debug timing below is logged only for tasks that return normally.
     */
    private static final Logger logger = Logger.getLogger(CallableWrapper.class);

    protected final Callable<RESULT> task;
    protected final TARGET target;
    private final Package dataSourcePackage;
    /**
     * Must be set before call() runs, because call() posts to it unconditionally.
     */
    private BlockingDeque<Integer> completedTargets;
    /**
     * Defaults to 0 until set; invokeAll assigns a distinct id before submitting the task.
     */
    private int targetId;

    public CallableWrapper(TARGET target, Package dataSourcePackage, Callable<RESULT> task) {
        this.target = target;
        this.dataSourcePackage = dataSourcePackage;
        this.task = task;
    }

    @Override
    public RESULT call() throws Exception {
        try {
            // A stopped data source fails the task before it starts, and the id is still posted.
            // ParallelExecution records the error against this target.
            if (this.dataSourcePackage.getDataSource() != null
                    && this.dataSourcePackage.getDataSource().isStopped()) {
                String message = "Data source stopped";
                throw new DataSourceErrorException(DataSourceErrorType.PROCESS_DATASOURCE_STOP, message, message);
            }

            // Elapsed time covers only task.call(), not the stop check.
            long startTime = System.currentTimeMillis();
            RESULT result = task.call();
            long totalElapsedTime = System.currentTimeMillis() - startTime;

            if (logger.isDebugEnabled()) {
                logger.debug(this.dataSourcePackage.getLogPrefix() + " - Total time elapsed for the task(" + target + ") is "
                        + totalElapsedTime + "(ms).");
            }
            return result;
        } finally {
            // make sure the completed targets collection sees the id of this completed target even in the case of
            // errors etc.
            completedTargets.putLast(this.targetId);
        }
    }

    public TARGET getTarget() {
        return this.target;
    }

    /**
     * Set what blocking collection will be used to signal that the current target has been processed.
     * @param completedTargets the collection
     */
    public void setCompletedTargets(BlockingDeque<Integer> completedTargets) {
        this.completedTargets = completedTargets;
    }

    /**
     * Set identifier of the current target for placing into the completedTarget collection once processed
     * @param targetId the identifier
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
