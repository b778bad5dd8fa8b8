package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Class to manage timeouts of a running operation.
 *
 * When the timeout expires, every tracked {@link AutoCloseable} (see {@link #accept(AutoCloseable)})
 * is closed, which aborts the operation using it. Tracked {@link TimeoutUtils.FrameworkRunnable}s
 * are run at that point as well. Sub-trackers are timed out together with their root tracker.
 *
 */
public class TimeoutTracker implements Consumer<AutoCloseable> {
	private static final Logger logger = Logger.getLogger(TimeoutTracker.class);
	private final Set<AutoCloseable> toInterrupt = Collections.synchronizedSet(new HashSet<>());
	private final AtomicBoolean timedOut = new AtomicBoolean(false);
	private final Future<?> cancelJob;
	private final Set<TimeoutTracker> subTrackers = Collections.synchronizedSet(new HashSet<>());
	private final TimeoutTracker parent;


	/**
	 * The tracker registers with its parent before its timer is scheduled. When the timer fires,
	 * closeAll runs on the single watchdog thread.
	 */
	public TimeoutTracker(TimeoutTracker parent, long delay, TimeUnit timeUnit) {
		this.parent = parent;
		if (parent != null) {
			parent.subTrackers.add(this);
		}
		cancelJob = TimeoutUtils.watchdog.schedule(this::closeAll, delay, timeUnit);

	}

	/**
	 * This tracker has no timer of its own, so it can only time out through a parent.
	 */
	TimeoutTracker(TimeoutTracker parent) {
		this.parent = parent;
		if (parent != null) {
			parent.subTrackers.add(this);
		}
		cancelJob = null;
	}

	/**
	 * Completes this tracker and its sub-trackers. If the tracker timed out, a TimedoutException
	 * is thrown; otherwise the exception from the logic, if any, is rethrown.
	 *
	 * @param fromLogic Exception (or null) from the thread of execution
	 * @throws DataSourceErrorException If there is a known issue in the processing
	 * @throws FrameworkException If the operation timed out or failed with any other exception
	 */
	public void trackerComplete(Exception fromLogic) throws DataSourceErrorException, FrameworkException {
		if (cancelJob != null) {
			// cancel(true) may interrupt the watchdog thread if closeAll is already running for
			// this tracker.
			cancelJob.cancel(true);
		}
		// Sub-trackers are completed with null. One that has timed out throws TimedoutException
		// from inside this loop, before this tracker's own outcome is reported.
		synchronized(subTrackers) {
			// Iterate over a copy, since completing a sub-tracker removes it from this set
			for(TimeoutTracker subTracker : new ArrayList<>(subTrackers)) {
				subTracker.trackerComplete(null);
			}
		}
		if (parent != null) {
			parent.subTrackers.remove(this);
		}
		// A timeout takes precedence: the exception from the logic is only logged and
		// TimedoutException is thrown instead.
		if (timedOut.get()) {
			if (fromLogic != null) {
				logger.info("Poll timed out and killed by exception", fromLogic);
			}
			throw new TimeoutUtils.TimedoutException("Operation not completed in given time");
		} else if (fromLogic != null) {
			if (fromLogic instanceof DataSourceErrorException) {
				throw (DataSourceErrorException) fromLogic;
			} else if (fromLogic instanceof SchemaException) {
				throw new DataSourceErrorException(
						DataSourceErrorType.INTERNAL_ERROR,
						fromLogic.getMessage(),
						fromLogic.getMessage(),
						fromLogic.getCause());
			} else {
				throw new FrameworkException(fromLogic);
			}
		}
	}

	/**
	 * Firing always goes to the root, so the whole tree is closed even when only a sub-tracker's
	 * timer expired.
	 */
	private void closeAll() {
		if (parent != null) {
			parent.closeAll();
		} else {
			logger.error("Poll timed out, closing file descriptors to abort it.");
			closeAllInternal();
		}
	}

	private void closeAllInternal() {
		// The flag is set before anything is closed, so trackerComplete reports a timeout even if
		// a close fails.
		synchronized (timedOut) {
			timedOut.set(true);
		}
		synchronized(toInterrupt) {
			for (AutoCloseable cl: toInterrupt) {
				try {
					cl.close();
				} catch (Exception e) {
					logger.warn("Unable to close file descriptor and interrupt thread", e);
				}
			}
		}
		synchronized(subTrackers) {
			// Recurses through all descendants, flagging each one and closing its tracked
			// closeables.
			subTrackers.forEach(TimeoutTracker::closeAllInternal);
		}
	}

	public boolean isTimedOut() {
		return timedOut.get();
	}

	@Override
	public void accept(AutoCloseable c) {
		// An item added after the timeout is closed immediately and rejected, so it cannot outlive
		// the aborted operation.
		synchronized (timedOut) {
			if (isTimedOut()) {
				try {
					c.close();
				} catch (Exception e) {
					//Ignored
				}
				throw new IllegalStateException("Cannot track new closable on a timer which has already run out.");
			} else {
				toInterrupt.add(c);
			}
		}
	}

	public void accept(TimeoutUtils.FrameworkRunnable toClose) {
		accept(new ConvertedCloseable(toClose));
	}

	private static class ConvertedCloseable implements AutoCloseable {
		private final TimeoutUtils.FrameworkRunnable toClose;

		public ConvertedCloseable(TimeoutUtils.FrameworkRunnable toClose) {

			this.toClose = toClose;
		}

		@Override
		public void close() {
			try {
				// Checked exceptions are dropped because close() cannot declare them. Runtime
				// exceptions still reach closeAllInternal, which logs them.
				toClose.run();
			} catch (FrameworkException | DataSourceErrorException e) {
				//Cannot propagate exception, so keep it quiet
			}
		}
	}

}
