package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wrapper for {@link System#currentTimeMillis()} that guarantees that returned up timestamp values always grow.
 * to prevent duplicates across invocations or threads.
 * <p>
 *     Note that since this wrapper artificially increases the returned timestamp values as needed,
 *     the returned up timestamp values may not reflect actual clock time values when invocations are
 *     frequent and sufficient in number to cause offset accumulation.
 * </p>
 */
class StrictlyIncreasingClock {
    /**
     * Starts at Long.MIN_VALUE, so the first call returns the wall-clock time.
     */
    private static final AtomicLong LAST_TIME_MS = new AtomicLong(Long.MIN_VALUE);
    public static long timeMillis() {
        long lastTimeMs;
        long currentTimeMs;
        do {
            lastTimeMs = LAST_TIME_MS.longValue();
            // Calls in the same millisecond get last + 1, e.g. 1000, then 1001. The
            // compare-and-set retry means no two threads get the same value.
            currentTimeMs = Math.max(lastTimeMs + 1, System.currentTimeMillis());
        } while (!LAST_TIME_MS.compareAndSet(lastTimeMs, currentTimeMs));
        return currentTimeMs;
    }
}
