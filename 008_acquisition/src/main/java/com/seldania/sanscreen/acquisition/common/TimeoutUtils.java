/*
 * Provides the shared scheduler and helpers that run a block of logic under a TimeoutTracker.
 * runWithTimeout creates a tracker, which may be nested under an existing one, and passes it to
 * the logic. It always calls trackerComplete afterwards, so callers get either normal completion,
 * a TimedoutException, or the logic's exception wrapped in a FrameworkException.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class TimeoutUtils {

    private static final Logger logger = Logger.getLogger(TimeoutUtils.class);

    public static final ScheduledThreadPoolExecutor watchdog;

    static {
        // A single thread runs every tracker's expiry task, so these tasks run one at a time.
        watchdog = new ScheduledThreadPoolExecutor(1);
        // After shutdown, pending expiries are dropped instead of run.
        watchdog.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        watchdog.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        // Cancelled expiries are removed at once, so finished trackers do not pile up in the
        // queue.
        watchdog.setRemoveOnCancelPolicy(true);
    }

    //Creates simple timeout solution for arbitrary request
    public static TimeoutTracker createTimeout(TimeoutTracker tracker, long delay, TimeUnit timeUnit) {
        return new TimeoutTracker(tracker, delay, timeUnit);
    }

    public static void runWithTimeout(FrameworkConsumer<TimeoutTracker> timedLogic, TimeoutTracker existingTimer, long delay, TimeUnit timeUnit)
            throws DataSourceErrorException, FrameworkException {
        final TimeoutTracker tracker = createTimeout(existingTimer, delay, timeUnit);
        Exception fromLogic = null;
        try {
            // Call logic with tracker
            timedLogic.run(tracker);
        } catch (Exception e) {
            // Any exception is held instead of thrown, so trackerComplete can decide whether a
            // timeout replaces it.
            fromLogic = e;
        } finally {
            // Runs even if the logic fails, so the expiry task is cancelled and the tracker is
            // removed from its parent.
            tracker.trackerComplete(fromLogic);
        }
    }

    /**
     * A closeable that only records that it was closed; registered with a tracker, isTimedOut
     * turns true when the tracker expires.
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

    public static class TimedoutException extends FrameworkException {
        public TimedoutException(String s) {
            super(s);
        }
    }

    @FunctionalInterface
    public interface FrameworkRunnable {
        void run() throws FrameworkException, DataSourceErrorException;
    }

    @FunctionalInterface
    public interface FrameworkConsumer<T> {
        void run(T t) throws FrameworkException, DataSourceErrorException;
    }

}
