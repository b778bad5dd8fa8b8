/*
 * Enforces a deadline on a piece of work by closing the resources it registered, so that blocked
 * calls fail once time runs out. Each tracker schedules its own expiry on the shared watchdog
 * thread and can sit under a parent tracker. Expiry is always handled at the root: the root marks
 * itself and every descendant as timed out and closes everything they hold. The work must end with
 * trackerComplete, which cancels the expiry, completes any sub-trackers and turns the outcome into
 * an exception.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class TimeoutTracker implements Consumer<AutoCloseable> {

    private static final Logger logger = Logger.getLogger(TimeoutTracker.class);
    /**
     * Resources registered through accept, closed on expiry so that threads blocked on them are
     * released.
     */
    private final Set<AutoCloseable> toInterrupt = Collections.synchronizedSet(new HashSet<>());
    private final AtomicBoolean timedOut = new AtomicBoolean(false);
    private final Future<?> cancelJob;
    /**
     * Child trackers register here when they are built and leave in trackerComplete, so a
     * root-level expiry reaches every tracker still active.
     */
    private final Set<TimeoutTracker> subTrackers = Collections.synchronizedSet(new HashSet<>());
    private final TimeoutTracker parent;

    public TimeoutTracker(TimeoutTracker parent, long delay, TimeUnit timeUnit) {
        // Unless trackerComplete cancels it first, closeAll runs once on the watchdog thread after
        // the delay.
        this.cancelJob = TimeoutUtils.watchdog.schedule(this::closeAll, delay, timeUnit);
        this.parent = parent;
        if (parent != null) {
            parent.subTrackers.add(this);
        }
    }

    /**
     * Cancels the shutdown task, completes all sub trackers and rethrows the exception from the logic,
     * or a timeout exception if the tracker has timed out
     */
    public void trackerComplete(Exception fromLogic) throws FrameworkException {
        // Cancelling with interrupt set to true, with the watchdog's remove-on-cancel policy,
        // drops the pending expiry from the queue.
        cancelJob.cancel(true);

        synchronized(subTrackers) {
            // Iterates over a copy because each child's trackerComplete removes it from this set;
            // the lock is reentrant, so that removal does not block.
            for (TimeoutTracker subTracker : new HashSet<>(subTrackers)) {
                subTracker.trackerComplete(null);
            }
        }

        if (parent != null) {
            parent.subTrackers.remove(this);
        }

        // The timeout takes priority over any exception from the logic, which is only logged.
        if (timedOut.get()) {
            // Log the exception from the logic and report the timeout instead
            if (fromLogic != null) {
                logger.info("Poll timed out and killed by exception", fromLogic);
            }
            throw new TimeoutUtils.TimedoutException("Operation not completed in given time");
        }

        if (fromLogic != null) {
            throw new FrameworkException(fromLogic);
        }
    }

    private void closeAll() {
        // Escalates to the root, so a 5 s child under a 60 s parent aborts the whole tree after 5
        // s.
        if (parent != null) {
            parent.closeAll();
        } else {
            logger.error("Poll timed out, closing file descriptors to abort it.");
            closeAllInternal();
        }
    }
    
    private void closeAllInternal() {
        // Uses the same lock as accept, so any closeable is either added before the flag is set
        // and then closed below, or rejected by accept.
        synchronized (timedOut) {
            timedOut.set(true);
        }
        // A synchronized set must be locked by hand while it is iterated.
        synchronized (toInterrupt) {
            for (AutoCloseable cl : toInterrupt) {
                try {
                    cl.close();
                } catch (Exception e) {
                    logger.warn("Unable to close file descriptor and interrupt thread", e);
                }
            }
        }

        synchronized(subTrackers) {
            subTrackers.forEach(TimeoutTracker::closeAllInternal);
        }
    }

    /**
     * Returns true if this tracker has timed out. Any further calls to accept will cause a failure;
     */
    public boolean isTimedOut() {
        return timedOut.get();
    }

    @Override
    public void accept(AutoCloseable c) {
        // Once timed out, a new closeable is closed at once before the exception is thrown.
        synchronized(timedOut) {
            if (isTimedOut()) {
                try {
                    c.close();
                } catch (Exception e) {}
                throw new IllegalStateException("Cannot track new closable on a timer which has already run out.");
            }
            toInterrupt.add(c);
        }
    }

    public void accept(TimeoutUtils.FrameworkRunnable toClose) {
        accept(new ConvertedCloseable(toClose));
    }

    // Converts a framework runnable into a closeable
    private static class ConvertedCloseable implements AutoCloseable {

        private final TimeoutUtils.FrameworkRunnable toClose;

        public ConvertedCloseable(TimeoutUtils.FrameworkRunnable toClose) {
            this.toClose = toClose;
        }

        @Override
        public void close() {
            // Only the runnable's side effect matters here, so its failures are dropped.
            try {
                toClose.run();
            } catch (FrameworkException | DataSourceErrorException e) {
                // Ignore, this is intended to interrupt
            }
        }
    }

}
