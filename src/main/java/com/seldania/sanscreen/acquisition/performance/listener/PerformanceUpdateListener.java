package com.seldania.sanscreen.acquisition.performance.listener;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;

/**
 * Interface to handle performance data handling after
 * generation.
 */
public interface PerformanceUpdateListener {

    /**
     * Report performance to posterior after data
     * has been resolved and generated.
     *
     * @param <SS> type of sample.
     * @param dataSource the data source sample was from
     * @param sampleSet the generated sample set
     * @param leaseTime - the lease time
     * @param serverTime - the timestamp from the server
     * @param idResolver the server id resolver.
     * @param tracker timeout tracker to abort process
     * @throws FrameworkException upon framework error
     * @throws DataSourceErrorException upon data source error.
     */
    public <SS extends ServerSample> void reportPerformance(
            BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException;

    /**
     * Report performance to posterior after data
     * has been resolved and generated.
     *
     * @param <SS> type of sample.
     * @param dataSource the data source sample was from
     * @param sampleSet the generated sample set
     * @param leaseTime - the lease time
     * @param serverTime - the timestamp from the server
     * @param suffix suffix distinguishing samples reported for the same object
     * @param idResolver the server id resolver.
     * @param tracker timeout tracker to abort process
     * @throws FrameworkException upon framework error.
     * @throws DataSourceErrorException upon data source error.
     */
    public <SS extends ServerSample> void reportPerformance(
            BaseDataSource dataSource,
            ServerSampleSet<SS> sampleSet,
            long leaseTime,
            long serverTime,
            PerformanceIdResolver idResolver,
            String suffix,
            TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException;

    /**
     * Indicates if server id map is required at client.
     *
     * @return true if required.
     */
    public boolean isServerIdMapRequired();
}
