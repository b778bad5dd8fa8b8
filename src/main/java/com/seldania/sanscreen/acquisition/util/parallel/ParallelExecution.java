package com.seldania.sanscreen.acquisition.util.parallel;

import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * An abstraction for performing parallel execution of tasks.  Assuming a collection of targets, we run a task for each target on a thread pool
 * to query or get a data of some type RESULT.  As the data is queried on the threads, it is processed sequentially without contention on the
 * updating of the model with the data.
 *
 * @param <TARGET> The type of the target (e.g., a device)
 * @param <RESULT> the type of the data (i.e., for a Device, it could be an Ontap object). This is used sequentially between parallel execution of
 *                 the data collection.
 */
public class ParallelExecution<TARGET, RESULT> {
    private static final Logger logger = Logger.getLogger(ParallelExecution.class);

    private final Package dataSourcePackage;

    public ParallelExecution(Package dataSourcePackage) {
        super();
        this.dataSourcePackage = dataSourcePackage;
    }

    /**
     * Run the data collection of type RESULT from each of the targets of type TARGET specified, and process all of the RESULTs sequentially, i.e.,
     * without any contention if the RESULT is a type of data structure.
     *
     * @param threadCount                       number of threads to use
     * @param poolNamePrefix                    prefix of the thread name
     * @param ae                                aggregation of DataSourceErrorExceptions, not thread-safe so only to be updated sequentially.
     * @param targetsToProcessInParallel        targets to run queries in parallel
     * @param fn                                the function to perform the queries
     * @param sequentialHookPostAddingToResults if not null, it is performed sequentially after the data is added to the set of results
     * @throws DataSourceErrorException                         if the process is stopped due to data source error
     */
    public void queryInParallelAndProcessSequentially(int threadCount,
                                                      String poolNamePrefix,
                                                      AggregatedDataSourceErrorsException ae,
                                                      Collection<TARGET> targetsToProcessInParallel,
                                                      QueryFunction<TARGET, RESULT> fn,
                                                      Processor<RESULT> sequentialHookPostAddingToResults) throws DataSourceErrorException {
        try {
            List<CallableWrapper<TARGET, RESULT>> callableWrappers =
                    new LinkedList<CallableWrapper<TARGET, RESULT>>();

            for (TARGET target : targetsToProcessInParallel) {
                // Null targets are skipped, so fewer tasks than targets may run. If every target
                // is null, invokeAll returns without creating a pool.
                if (target == null) {
                    logger.warn(getLogPrefix() + " - Target cannot be null.");
                    continue;
                }
                final QueryTask queryTask = new QueryTask(target, fn);
                callableWrappers.add(new CallableWrapper<TARGET, RESULT>(target, dataSourcePackage, queryTask));
            }
            invokeAll(threadCount, poolNamePrefix, ae, callableWrappers, sequentialHookPostAddingToResults);
        } catch (final InterruptedException e) {
            handleInterruptedException(e);
        }
    }

    /**
     * Run the data collection of type RESULT from each of the Callables supplied in the parameter, then
     * process all of the data of type RESULT returned sequentially, i.e.,  without any contention if the RESULT is a type of data
     * structure.
     *
     * @param target                            a TARGET for the CallableWrapper.  Not used for execution purposes.
     * @param parallelConsumerList              a Collection of Callable which will query the data and return a RESULT
     * @param ae                                a AggregatedDataSourceErrorsException (AggregatedDataSourceErrorsException is not thread-safe).  This
     *                                          is for
     *                                          DataException collection that need to be reported after the poller completes running.
     * @param sequentialHookPostAddingToResults Operates to apply an arbitrary RESULT to modeling objects.  Applying each result
     *                                          is performed sequentially.
     * @throws DataSourceErrorException      if the process is stopped due to data source error
     * @throws InterruptedException          already handled
     */
    public void queryInParallelAndProcessSequentially(TARGET target, int threadCount,
                                                      String poolNamePrefix,
                                                      AggregatedDataSourceErrorsException ae,
                                                      Collection<? extends Callable<RESULT>> parallelConsumerList,
                                                      final Processor<RESULT> sequentialHookPostAddingToResults) throws DataSourceErrorException, InterruptedException {
        // Every wrapper here shares the single target, so all errors are recorded under the same
        // target string.
        try {
            List<CallableWrapper<TARGET, RESULT>> callableWrappers =
                    new LinkedList<CallableWrapper<TARGET, RESULT>>();
            for (Callable<RESULT> callableConsumerTask : parallelConsumerList) {
                callableWrappers.add(new CallableWrapper<TARGET, RESULT>(target, dataSourcePackage, callableConsumerTask));
            }

            invokeAll(threadCount, poolNamePrefix, ae, callableWrappers, sequentialHookPostAddingToResults);
        } catch (final InterruptedException e) {
            handleInterruptedException(e);
        }
    }


    /**
     * Execute tasks in the collection.
     *
     * @param threadCount                       maximum threads to use
     * @param poolNamePrefix                    prefix for naming threads to ease debugging
     * @param ae                                collection of exceptions for threads that have failed
     * @param callableWrappers                  the macro-task pieces to execute, each one of them a Callable wrapper around a TARGET thing
     *                                          operation
     * @param sequentialHookPostAddingToResults For applying the retrieved data to the appropriate modeling objects.
     * @throws DataSourceErrorException on unrecoverable error.
     * @throws InterruptedException     handled by the callers via {@code handleInterruptedException}
     */
    private void invokeAll(int threadCount, String poolNamePrefix,
                           AggregatedDataSourceErrorsException ae,
                           Collection<CallableWrapper<TARGET, RESULT>> callableWrappers,
                           Processor<RESULT> sequentialHookPostAddingToResults) throws DataSourceErrorException, InterruptedException {
        // With no processor, results are still queried but then discarded.
        if (sequentialHookPostAddingToResults == null) {
            logger.warn("Null processors are inherently thread-unsafe.");
        }

        final int taskCount = callableWrappers.size();
        // Returning here, before the pool exists, leaves nothing to shut down.
        if (taskCount == 0) {
            logger.warn(getLogPrefix() + " - Empty tasks, no need to acquire data.");
            return;
        }
        // The cast gives access to getQueue() in shutdownExecutor. threadCount must be at least 1,
        // or newFixedThreadPool throws IllegalArgumentException.
        final ThreadPoolExecutor exe =
                (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount, new NamedThreadFactory(poolNamePrefix, true));

        if (logger.isDebugEnabled()) {
            logger.debug(getLogPrefix() + " - Created thread pool of size " + threadCount);
        }

        // Ids run from 0 to taskCount-1, one per wrapper, and key both this map and the completion
        // deque.
        Map<Integer, FutureWrapper> idToFutureMap = new HashMap<Integer, FutureWrapper>(taskCount);
        BlockingDeque<Integer> completedTargets = new LinkedBlockingDeque<Integer>();
        try {

            int id = 0;
            for (CallableWrapper<TARGET, RESULT> callableWrapper : callableWrappers) {
                // setup the collection that we will block on for the offered completed targets
                callableWrapper.setCompletedTargets(completedTargets);
                callableWrapper.setTargetId(id);

                Future<RESULT> future = exe.submit(callableWrapper);

                TARGET target = callableWrapper.getTarget();

                idToFutureMap.put(id, new FutureWrapper(future, target, id));
                id++;
            }

            // Each wrapper posts its id exactly once, so the loop ends after one take per
            // submitted task. Results are handled in completion order, not submission order.
            while (idToFutureMap.size() > 0) {
                // block until the next task has completed
                final Integer targetId = completedTargets.takeFirst();
                // The entry is never null here, because every id is unique and is posted only
                // once.
                FutureWrapper futureWrapper = idToFutureMap.remove(targetId);         // remove completed from future list
                Future<RESULT> future = futureWrapper.getFuture();
                TARGET target = futureWrapper.getTarget();

                RESULT result = null;
                try {
                    // The id is posted inside call(), just before the future records its outcome.
                    // get() can wait briefly for that task but never for others.
                    result = future.get();      // get the object out of the Future -- it has been placed there previously
                } catch (CancellationException ce) {

                    String msg = "Task thread cancelled during querying the device " + target;

                    DataSourceErrorException dsErrorException = new DataSourceErrorException( DataSourceErrorType.INTERNAL_ERROR,
                                                                                             msg,
                                                                                             msg, ce);
                    // A cancelled task leaves result null, so nothing is processed for it.
                    ae.addException(dsErrorException, String.valueOf(target));
                } catch (ExecutionException e) {

                    handleExecutionException(target, ae, e);
                }

                // A failed task also leaves result null, so it skips processing.
                if (result != null && sequentialHookPostAddingToResults != null) {
                    // use the data retrieved by a task
                    try {
                        // Only this calling thread runs the processor and updates ae, which is why
                        // neither needs locking.
                        sequentialHookPostAddingToResults.processResult(result);
                    } catch (final Throwable t) {
                        // A failure while applying one result is recorded, and the remaining
                        // results are still processed.
                        handleThrowable(ae, target, t);
                    }
                }
            }
        } finally {
            // do not block for any completion of tasks that didn't get to run
            for (FutureWrapper futureWrapper : idToFutureMap.values()) {
                // cancel(false) keeps queued tasks from starting but lets running ones finish.
                // This is reached only if the loop exits early, for example on interruption.
                futureWrapper.getFuture().cancel(false);
            }
            shutdownExecutor(exe);
        }
    }

    /**
     * Shutdown the executor that was created above
     * @param exe the executor to shutdown
     * @throws InterruptedException thrown by awaitTermination
     */
    private void shutdownExecutor(ThreadPoolExecutor exe) throws InterruptedException {
        ServiceManager.getInstance().shutdownExecutor(exe);
        // This waits at most one second, and only while tasks remain queued. Threads may still be
        // running when the method returns.
        if (exe.getQueue().size() > 0) {
            // wait only briefly for the remaining tasks
            exe.awaitTermination(1, TimeUnit.SECONDS);
            if (!exe.isTerminated()) {
                logger.warn(getLogPrefix() + " - Exiting before all acquisition tasks have completed");
            }
        }
    }

    private void handleInterruptedException(InterruptedException e) throws DataSourceErrorException {
        String msg = "Data source interrupted: " + e.getMessage();
        throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, e);
    }

    private void handleExecutionException(TARGET target, AggregatedDataSourceErrorsException ae, ExecutionException e) {
        // If there is no cause, the ExecutionException itself is reported.
        Throwable cause = e.getCause() != null ? e.getCause() : e;

        DataSourceErrorException dsErrorException = null;
        // A DataSourceErrorException from the task, including the stop error from CallableWrapper,
        // is recorded unchanged to keep its type.
        if (cause instanceof DataSourceErrorException) {
            dsErrorException = (DataSourceErrorException) cause;
        } else {
            String msg = "Unexpected exception occurred during querying the device " + target + ": " + cause.getMessage();
            dsErrorException =
                    new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, cause);
        }
        ae.addException(dsErrorException, String.valueOf(target));
    }


    private void handleThrowable(AggregatedDataSourceErrorsException ae, TARGET target, Throwable t) {
        // This requires extra attention, as we may encounter unexpected exception after the data has been
        // collected.
        DataSourceErrorException dsErrorException;
        // Data source errors keep their own type. Every other throwable is wrapped as
        // INTERNAL_ERROR, with the target in the message.
        if (t instanceof DataSourceErrorException) {
            dsErrorException = (DataSourceErrorException) t;
        } else if (t instanceof FrameworkException) {
            String msg = "A framework exception occurred for " + target + ": " + t.getMessage();
            dsErrorException = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    msg, msg, t);
        } else {
            String msg = "Unexpected exception occurred during processing the data for " + target + ": " + t.getMessage();
            dsErrorException = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, msg, msg, t);
        }
        ae.addException(dsErrorException, String.valueOf(target));
    }

    public String getLogPrefix() {
        return dataSourcePackage.getLogPrefix();
    }

    /**
     * Actual task to be run for each target.
     */
    private class QueryTask implements Callable<RESULT> {
        private final TARGET target;
        private final QueryFunction<TARGET, RESULT> queryFunction;

        public QueryTask(TARGET target, QueryFunction<TARGET, RESULT> queryFunction) {
            this.target = target;
            this.queryFunction = queryFunction;
        }

        @Override
        public RESULT call() throws Exception {
            // The context is set per task on the worker thread and removed in finally, because
            // pool threads run several tasks in turn.
            PackageContext.initialize(dataSourcePackage);
            try {
                return queryFunction.queryData(target);
            } finally {
                PackageContext.remove();
            }
        }
    }

    /**
     * Keeps the target with its future, so errors can be attributed after completion.
     */
    private class FutureWrapper {
        final Future<RESULT> future;
        final TARGET target;
        final Integer targetId;

        private FutureWrapper(Future<RESULT> future, TARGET target, Integer targetId) {
            this.future = future;
            this.target = target;
            this.targetId = targetId;
        }

        public Future<RESULT> getFuture() {
            return future;
        }

        public TARGET getTarget() {
            return target;
        }

        public Integer getTargetId() {
            return targetId;
        }
    }
}
