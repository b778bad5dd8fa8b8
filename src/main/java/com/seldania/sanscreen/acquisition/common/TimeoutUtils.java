package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Utility methods for timeout trackers.
 */
public class TimeoutUtils {
	private static final Logger logger = Logger.getLogger(TimeoutUtils.class);

	/**
	 * A single thread runs every timer, so one slow close delays all other timeouts that are due.
	 */
	public static final ScheduledThreadPoolExecutor watchdog = new ScheduledThreadPoolExecutor(1);

	static {
		//Drop pending tasks on shutdown and remove cancelled tasks from the queue
		watchdog.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		watchdog.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		// Cancelled timers are removed from the queue straight away instead of waiting there until
		// their delay expires.
		watchdog.setRemoveOnCancelPolicy(true);
	}


	/**
	 * Executes {@link FrameworkConsumer#run(Object) timedLogic}, causing it to abort if it
	 * exceeds the specified timeout. While this is run in the current thread, it is expected that
	 * the operation will exit gracefully in the event of a timeout.
	 *
	 * @param timedLogic the logic to time out.
	 * @param existingTimer the parent tracker, or {@code null}
	 * @param delay the timeout to set before aborting the task
	 * @param unit the unit of the timeout
	 * @throws DataSourceErrorException if any data source errors are thrown by {@link FrameworkConsumer#run(Object) timedLogic}
	 * @throws FrameworkException if any other checked exception occurs during processing.
	 */
	public static void runWithTimeout(FrameworkConsumer<TimeoutTracker> timedLogic,
									  TimeoutTracker existingTimer,
									  long delay,
									  TimeUnit unit)
			throws DataSourceErrorException, FrameworkException {
		// With a delay of zero or less, no new timer is created; a sub-tracker of existingTimer
		// (or, without one, a tracker) with no timeout of its own is used, so exceptions are mapped
		// the same way as in timed runs and completing it leaves the parent tracker running.
		TimeoutTracker tracker = delay > 0 ?
						createTimeout(existingTimer, delay, unit) :
						new TimeoutTracker(existingTimer);
		Exception fromLogic = null;
		try {
			timedLogic.run(tracker);
		} catch (Exception e) {
			fromLogic = e;
		} finally {
			tracker.trackerComplete(fromLogic);
		}
	}

	public static TimeoutTracker createTimeout(TimeoutTracker parent, long delay, TimeUnit unit) {
		return new TimeoutTracker(parent, delay, unit);
	}

	/**
	 * Equivalent to {@link java.util.function.Consumer} except that it permits a number of checked exceptions.
	 * Use {@link TimeoutUtils#runWithTimeout} to execute with a timeout.
	 *
	 * @param <T> the type of the object to execute
	 */
	@FunctionalInterface
	public interface FrameworkConsumer<T> {
		/**
		 * Generic operations with a checked exception. The usual warnings against side-effects apply
		 * @param cl the closable
		 * @throws FrameworkException if an internal failure occurs
		 * @throws DataSourceErrorException if an logic error occurs
		 */
		void run(T cl) throws FrameworkException, DataSourceErrorException, SchemaException;

		/**
		 * Takes the execution to this object and then to {@code then}, in order. If an exception occurs while
		 * executing this, {@code then}
		 * will not be executed.
		 *
		 * @param then the next action to perform.
		 * @return the new consumer, which consumes an operation, executes an operation, and then executes the next operation
		 */
		@SuppressWarnings("squid:S1188")
		default FrameworkConsumer<T> andThen(FrameworkConsumer<T> then) {
			// A null then makes the chain equivalent to this consumer alone.
			FrameworkConsumer<T> next = Objects.requireNonNullElseGet(then, () -> t -> {});
			return t -> {
				run(t);
				next.run(t);
			};
		}

		/**
		 * Chains the provided steps into a single routine, consuming the operation and executing the chain.
		 *
		 * @param steps the steps
		 * @param <T> the type of the operation
		 * @return a new consumer implementing this chain.
		 */
		@SuppressWarnings("unchecked")
		@SafeVarargs
		static <T> FrameworkConsumer<T> consume(FrameworkConsumer<T>... steps) {
			// A null array gives a no-op. Null elements are skipped, steps run in array order, and
			// the first exception stops the rest.
			if (steps == null) {
				return t -> {};
			} else {
				return t -> {
					for (FrameworkConsumer<T> nextStep : steps) {
						if (nextStep != null) {
							nextStep.run(t);
						}
					}
				};
			}
		}
	}

	/**
	 * Runnable which allows checked FrameworkExceptions to be thrown
	 */
	@FunctionalInterface
	public interface FrameworkRunnable {
		/**
		 * Runs the action
		 * @throws FrameworkException if an internal error occurs
		 * @throws DataSourceErrorException if a known error occurs
		 */
		void run() throws FrameworkException, DataSourceErrorException;
	}

	/**
	 * Closing this only sets a flag. It can be handed to a tracker so that polling code checks
	 * isTimedOut instead of being aborted by a closed resource.
	 */
	static class TimeoutCheck implements Closeable {
		AtomicBoolean isClosed = new AtomicBoolean(false);
		@Override
		public void close() throws IOException {
			isClosed.set(true);
		}

		public boolean isTimedOut() {
			return isClosed.get();
		}
	}

	/**
	 * Subclass of Framework Exception to indicate a timeout.
	 */
	public static class TimedoutException extends FrameworkException {
		public TimedoutException(String s) {
			super(s);
		}
	}
}
