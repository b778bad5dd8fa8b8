/*
 * Fulfils the listener contract without reporting anything. Both reportPerformance overloads
 * ignore every argument and return at once, and they declare no checked exceptions even though the
 * interface allows them. It can stand in for the server listener with no network traffic and no
 * failures.
 */
package com.seldania.sanscreen.acquisition.performance.listener;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;

/**
 * Interface implementation for standalone performance updates,
 * does not do anything for non server based callbacks.
 */
public class StandalonePerformanceUpdateListener implements PerformanceUpdateListener {

    /**
     * @see com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener#reportPerformance(
     * com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource,
     * com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet,
     * long, long,
     * com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver,
     * com.seldania.sanscreen.acquisition.common.TimeoutTracker)
     *
     */
    @Override
    public <SS extends ServerSample> void reportPerformance(
            BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            TimeoutTracker tracker) {
        // do nothing.
    }

    /**
     * @see com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener#reportPerformance(
     * com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource,
     * com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet,
     * long, long,
     * com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver,
     * java.lang.String,
     * com.seldania.sanscreen.acquisition.common.TimeoutTracker)
     */
    @Override
    public <SS extends ServerSample> void reportPerformance(
            BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            String suffix,
            TimeoutTracker tracker) {
        // do nothing.
    }

    /**
     * Returns false, the opposite of the server listener, so a caller that checks this can skip
     * building the server id map when this listener is in use.
     */
    @Override
    public boolean isServerIdMapRequired() {
        return false;
    }
}
