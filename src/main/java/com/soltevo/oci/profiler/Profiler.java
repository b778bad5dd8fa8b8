/*
 * Writes timestamped key and value measurements through a named log4j logger and does nothing
 * while INFO is off for that logger.
 */
package com.soltevo.oci.profiler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records named measurements as lines {@code <timestamp ms> <key> <value>} of its log4j logger
 * {@code profiler.<name>}. It is enabled while that logger is enabled at INFO level.
 */
public class Profiler {
    private final Logger logger;

    public Profiler(String name) {
        this.logger = LogManager.getLogger("profiler." + name);
    }

    public boolean isEnabled() {
        return logger.isInfoEnabled();
    }

    /**
     * Records a measurement taken now.
     */
    public void log(String key, Number value) {
        // Stamps the measurement with the current wall-clock time, then delegates to the
        // two-argument form.
        log(System.currentTimeMillis(), key, value);
    }

    public void log(long timestampMillis, String key, Number value) {
        // Checked first, so nothing is logged while INFO is off; with INFO on, log(1000, "cpu", 5)
        // writes "1000 cpu 5".
        if (isEnabled()) {
            logger.info("{} {} {}", timestampMillis, key, value);
        }
    }
}
