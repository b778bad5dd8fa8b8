/*
 * Runs a batch of query tasks on a fixed-size thread pool that is created for each call. Each
 * result goes to a Processor on the calling thread, one at a time, in the order the tasks finish.
 * Both public entry points wrap their tasks in CallableWrapper objects and delegate to invokeAll.
 * The wrappers share a deque of finished ids, which invokeAll drains to find each future. Failures
 * from a task or from the processor become DataSourceErrorException entries in the caller's
 * aggregate ae instead of being thrown, so one failing target does not stop the rest.
 */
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
 * TARGET labels each task in logs and error entries; RESULT is what a task returns and what the
 * Processor consumes.
 */
public class ParallelExecution<TARGET, RESULT> {
	
	private static final Logger logger = Logger.getLogger(ParallelExecution.class);
		
	/**
	 * Gives the log prefix, is set as context inside QueryTask, and is handed to every
	 * CallableWrapper.
	 */
	private final Package aPackage;
	
	public ParallelExecution(Package aPackage) {
		this.aPackage = aPackage;
	}
	
	public void queryInParallelAndProcessSequentially(int threadCount, String threadPrefix, AggregatedDataSourceErrorsException ae, 
			Collection<TARGET> targetsToProcessInParallel, QueryFunction<TARGET, RESULT> queryFunction, Processor<RESULT> processor) throws DataSourceErrorException {
		
		try {
			List<CallableWrapper<TARGET, RESULT>> callableWrappers = new LinkedList<CallableWrapper<TARGET, RESULT>>();
			
			// Null targets are skipped.
			for (TARGET target : targetsToProcessInParallel) {
				if (target == null) { // Just a sanity check;  it should never happen
					logger.warn(getLogPrefix() + " - Target cannot be null.");
					continue;
				}
				
				// Each non-null target gets its own QueryTask, which calls queryFunction with that
				// target.
				QueryTask queryTask = new QueryTask(target, queryFunction);
				
				callableWrappers.add(new CallableWrapper<TARGET, RESULT>(target, aPackage, queryTask));
			}
		
			invokeAll(threadCount, threadPrefix, ae, callableWrappers, processor);
		
		}
		catch (InterruptedException e) {
			// Interruption while waiting for results is rethrown as an INTERNAL_ERROR
			// DataSourceErrorException.
			handleInterruptedException(e);
		}
	}
	
	/**
	 * @param target  Just a tag attached to each Callable to identify the target in various Logs
	 * 		It might be the same target concurrently queried multiple times with different parameters.
	 * 		Otherwise it might be null
	 */
	public void queryInParallelAndProcessSequentially(TARGET target, int threadCount, String threadPrefix, AggregatedDataSourceErrorsException ae, 
			Collection<? extends Callable<RESULT>> tasks, Processor<RESULT> processor) 
			throws DataSourceErrorException, InterruptedException {
		
		try {
			List<CallableWrapper<TARGET, RESULT>> callableWrappers = new LinkedList<CallableWrapper<TARGET, RESULT>>();
			
			for (Callable<RESULT> callable : tasks) {
				// Every wrapper carries the same target, so errors from any task are reported
				// under that one label, or "null" if target is null.
				callableWrappers.add(new CallableWrapper<TARGET, RESULT>(target, aPackage, callable));
			} 
		
			invokeAll(threadCount, threadPrefix, ae, callableWrappers, processor);
		}
		catch (InterruptedException e) {
			// Caught here even though InterruptedException is declared, so callers see
			// interruption as a DataSourceErrorException.
			handleInterruptedException(e);
		}
	}
	
	
	private void invokeAll(int threadCount, String threadPrefix, AggregatedDataSourceErrorsException ae, 
			 Collection<CallableWrapper<TARGET, RESULT>> callableWrappers, Processor<RESULT> processor) throws DataSourceErrorException, InterruptedException {
		
		
		final int taskCount = callableWrappers.size();
		// Returning before the pool is built means an empty or all-null batch creates no threads.
		if (taskCount == 0) {
			logger.warn(getLogPrefix() + " - Empty tasks, no need to acquire data.");
			return;
		}
		
		// Executors.newFixedThreadPool rejects a threadCount of zero or less with
		// IllegalArgumentException.
		final ThreadPoolExecutor exe = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount, 
				new NamedThreadFactory(threadPrefix, true));
		
		if (logger.isDebugEnabled())
			logger.debug(getLogPrefix() + " - Created thread pool of size " + threadCount);
		
		// Maps each submitted id to its future and target; an entry is removed once that task's
		// outcome has been handled.
		Map<Integer, FutureWrapper> idToFutureMap = new HashMap<Integer, FutureWrapper>(taskCount);
		
		// Shared by all wrappers for this call; the loop below expects each wrapper to put its id
		// here on completion.
		BlockingDeque<Integer> completedTargets = new LinkedBlockingDeque<Integer>();
		
		try {
			int id = 0;
			for (CallableWrapper<TARGET, RESULT> callableWrapper : callableWrappers) {
				// Ids run 0, 1, 2… in submission order; for three wrappers the map keys are 0, 1
				// and 2.
				callableWrapper.setCompletedTargets(completedTargets);
				callableWrapper.setTargetId(id);
				Future<RESULT> future = exe.submit(callableWrapper);
				TARGET target = callableWrapper.getTarget();
				FutureWrapper futureWrapper = new FutureWrapper(future, target, id);
				idToFutureMap.put(id, futureWrapper);
				id++;
			}
			
			while (idToFutureMap.size() > 0)  {
				
				// Blocks until some task finishes. If a task never posts its id, this waits
				// indefinitely or until interrupted.
				Integer targetId = completedTargets.takeFirst();
				FutureWrapper futureWrapper = idToFutureMap.remove(targetId);
				Future<RESULT> future = futureWrapper.getFuture();
				TARGET target = futureWrapper.getTarget();
				RESULT result = null;
				try {
					result = future.get(); // we should already have the result at this point
				}
				catch(CancellationException ce) {
					String message = "Task thread cancelled during querying the device " + target;
					DataSourceErrorException dsErrorException = new DataSourceErrorException(
							DataSourceErrorType.INTERNAL_ERROR, message, message, ce);
					// A cancelled task is logged against its target and processing moves on to the
					// next finished id.
					ae.addException(dsErrorException, String.valueOf(target));
				}
				catch(ExecutionException e) { // exceptions in the processor are caught by the catch(Throwable) below
					 this.handleExecutionException(target, ae, e);
				}
							
				// A null result, from a failed task or returned by the query, is never passed to
				// the processor.
				if (result != null && processor != null) {
					try {
						processor.processResult(result);
					} catch(Throwable t) {
						 this.handleThrowable(ae, target, t);
					}
				}
			}
		} finally {
			// Reached with entries left only if the loop was left early, such as by interruption;
			// cancel(false) stops queued tasks but does not interrupt running ones.
			for (FutureWrapper futureWrapper : idToFutureMap.values()) {
				futureWrapper.getFuture().cancel(false);
			}
			// Runs on both normal and exceptional exit, so every call releases its pool.
			shutdownExecutor(exe);
		}
	}


	private void shutdownExecutor(final ThreadPoolExecutor exe) throws InterruptedException {
		ServiceManager.getInstance().shutdownExecutor(exe);
		
		// Only when tasks are still queued does it wait, for at most one second, and then warn if
		// the pool has not terminated.
		if(exe.getQueue().size() > 0) {
			exe.awaitTermination(1L, TimeUnit.SECONDS);
			
			if(!exe.isTerminated()) {
				logger.warn(getLogPrefix() + " - Exiting before all acquisition tasks have completed");
			}
		}
	}


	private void handleInterruptedException(InterruptedException e) throws DataSourceErrorException {
		String message = "Data source interrupted: " + e.getMessage();
		throw new DataSourceErrorException(
				DataSourceErrorType.INTERNAL_ERROR, message, message, e);
	}

	private void handleExecutionException(TARGET target, AggregatedDataSourceErrorsException ae,
			ExecutionException e) {
		
		// Unwraps the cause so the task's own exception is reported, falling back to e itself when
		// there is no cause.
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		DataSourceErrorException dsErrorException = null;
		// A DataSourceErrorException from the task is kept as is; anything else is wrapped as
		// INTERNAL_ERROR with the target in the message.
		if (cause instanceof DataSourceErrorException) {
			dsErrorException = (DataSourceErrorException)cause;
		} else {
			String message = "Unexpected exception occurred during querying the device " + target
					+ ": " + cause.getMessage();
			dsErrorException = new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, message, message, cause);
		}
		ae.addException(dsErrorException, String.valueOf(target));
	}
	
	private void handleThrowable(AggregatedDataSourceErrorsException ae, TARGET target, Throwable t) {
		DataSourceErrorException dsErrorException = null;
		// Processor failures are sorted three ways: DataSourceErrorException is kept,
		// FrameworkException and all others are wrapped as INTERNAL_ERROR with different messages.
		if (t instanceof DataSourceErrorException) {
			dsErrorException = (DataSourceErrorException)t;
		} else if (t instanceof FrameworkException) {
			String message = "A framework exception occurred for " + target
					+ ": " + t.getMessage();
			dsErrorException = new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, message, message, t);
		} else {
			String message = "Unexpected exception occurred during processing the data for " + target
					+ ": " + t.getMessage();
			dsErrorException = new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, message, message, t);
		}
		ae.addException(dsErrorException, String.valueOf(target));
	}
	
	private class QueryTask implements Callable<RESULT> {

		private final TARGET target;
		private final QueryFunction<TARGET, RESULT> queryFunction;
		
		
		public QueryTask(TARGET target, QueryFunction<TARGET, RESULT> queryFunction) {
			this.target = target;
			this.queryFunction = queryFunction;
		}
		
		@Override
		public RESULT call() throws Exception {
			// Sets aPackage as context for the duration of the query; the finally block removes it
			// even when queryData throws.
			PackageContext.initialize(aPackage);
			try {
				return this.queryFunction.queryData(this.target);
			}
			finally {
				PackageContext.remove();
			}
		}
		
	}
	
	/**
	 * Pairs a future with its target so errors from future.get can be attributed by target.
	 */
	private class FutureWrapper {
		final Future<RESULT> future;
		final TARGET target;
		final Integer targetId;
		
		private FutureWrapper(Future<RESULT> future, TARGET target,
				Integer targetId) {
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

	public String getLogPrefix() {
		return aPackage.getLogPrefix();
	}

}
