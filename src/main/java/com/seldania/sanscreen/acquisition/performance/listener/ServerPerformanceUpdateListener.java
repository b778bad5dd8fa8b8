/*
 * Sends generated server sample sets to the server. reportPerformance first drops unmapped samples
 * and returns early when none remain. Otherwise it converts the rest to per-key JSON strings with
 * the server time and hands them to a PerformanceReporter that is created on first use and then
 * reused. The overload taking a suffix delegates to it unchanged, and isServerIdMapRequired
 * returns true.
 */
package com.seldania.sanscreen.acquisition.performance.listener;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.utils.MeasurementConversionUtils;

import org.apache.log4j.Logger;

/**
 * Interface implementation to enable performance updates to be sent back to
 * server.
 */
public class ServerPerformanceUpdateListener implements PerformanceUpdateListener {

    private static final Logger logger = Logger.getLogger(ServerPerformanceUpdateListener.class);

    /**
     * Package-visible so code in this package can supply a reporter; while it is still null,
     * getPerformanceReporter creates one.
     */
    PerformanceReporter performanceReporter;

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
            TimeoutTracker tracker) throws FrameworkException {

        String dataSourceName = dataSource.getDataSourceName();
        Long dataSourceId = dataSource.getDataSourceID();
        // filter out unmapped samples.
        ServerSampleSet<SS> filteredSampleSet = sampleSet.filterUnmappedSamples();

        // No HTTP call is made for an empty filtered set; this is only a warning, not an error.
        if (filteredSampleSet.isEmpty()) {
            logger.warn(dataSourceName
                    + " - No mapped samples in sampleSet "
                    + sampleSet.getName());
            return;
        }

        try {
            PerformanceReporter performanceSession = getPerformanceReporter();
            // The element name becomes the sample type and the device key string becomes the
            // parent key; serverTime is used both as the report time and for the JSON conversion.
            performanceSession.reportSamples(
                    dataSourceId,
                    filteredSampleSet.getSampleMetadata().getElementName(),
                    filteredSampleSet.getDeviceKeyString(),
                    serverTime,
                    MeasurementConversionUtils.toJson(serverTime, filteredSampleSet),
                    leaseTime,
                    tracker);

        } catch (Exception e) {
            // Any failure, including the FrameworkException the reporter throws after its last
            // attempt, is logged and replaced by a FrameworkException naming the element, device
            // and data source; the original exception appears only in the log.
            logger.error(dataSourceName + " - Failed to report performance", e);
            throw new FrameworkException(
                    String.format(
                            "Failed to report %s for device %s for datasource %s",
                            sampleSet.getSampleMetadata().getElementName(),
                            sampleSet.getDeviceKeyString(),
                            dataSourceName));
        }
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
            TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
        // The suffix is dropped, so both overloads send the same request for the same input.
        reportPerformance(dataSource, sampleSet, leaseTime, serverTime, idResolver, tracker);
    }

    @Override
    public boolean isServerIdMapRequired() {
        // Returns true, while the standalone listener returns false.
        return true;
    }

    PerformanceReporter getPerformanceReporter() throws FrameworkException {

        // The reporter is created once and then reused; there is no locking, so concurrent first
        // calls may each build one.
        if (performanceReporter == null) {
            try {
                performanceReporter = new PerformanceReporter();
            } catch (Exception e) {
                throw new FrameworkException(
                        "Failed initializing performance remote API server interaction, error: " + e.getMessage(),
                        e);
            }
        }

        return performanceReporter;
    }
}
