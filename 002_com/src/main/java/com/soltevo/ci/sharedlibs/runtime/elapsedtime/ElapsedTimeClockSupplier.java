package com.soltevo.ci.sharedlibs.runtime.elapsedtime;

/**
 * Supplies the clock that elapsed times are measured with: the JVM's monotonic nanosecond clock.
 */
public final class ElapsedTimeClockSupplier {

    /**
     * A monotonic clock.
     */
    public interface ElapsedTimeClock {
        long nanoTime();
    }

    private static final ElapsedTimeClock SYSTEM_CLOCK = System::nanoTime;

    private ElapsedTimeClockSupplier() {
    }

    public static ElapsedTimeClock get() {
        return SYSTEM_CLOCK;
    }
}
