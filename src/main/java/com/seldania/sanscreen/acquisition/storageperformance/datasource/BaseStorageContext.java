/*
 * Per-key performance context that holds an immutable key plus the id resolver and performance
 * data taken from a foundation data report. Both getters return null until processFoundationData
 * has run.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.PerformanceContext;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;

public class BaseStorageContext<KEY extends Comparable<? super KEY>, FSD extends FoundationSummaryData<KEY>> implements
        PerformanceContext<FSD>
{

    private final KEY key;

    /**
     * Assigned only by processFoundationData.
     */
    private PerformanceIdResolver performanceIdResolver;

    private PerformanceData performanceData;

    public BaseStorageContext(KEY key)
    {
        this.key = key;
    }

    public final KEY getKey()
    {
        return key;
    }

    @Override
    public PerformanceIdResolver getIdResolver()
    {
        return performanceIdResolver;
    }

    @Override
    public PerformanceData getPerformanceData()
    {
        return performanceData;
    }

    @Override
    public void processFoundationData(FoundationDataReport<FSD> foundationSummaryData)
    {
        // Each call replaces both values with those from the newest report; nothing from an
        // earlier report is kept.
        performanceIdResolver = foundationSummaryData.getIdResolver();
        performanceData = foundationSummaryData.getPerformanceData();
    }
}
