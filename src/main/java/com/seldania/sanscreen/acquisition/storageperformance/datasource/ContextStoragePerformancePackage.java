/*
 * Storage performance package whose foundation data processor is built once in the constructor,
 * from the configuration and the supplied context factory. That same instance is then returned on
 * every request.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.PerformanceContext;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

/**
 * Storage performance package that manages the performance context objects for its collector, creating them
 * through the given factory and handing them out via a StandardStorageFoundationDataProcessor.
 */
public abstract class ContextStoragePerformancePackage<C extends StoragePerformanceConfiguration, KEY extends Comparable<? super KEY>, FSD extends FoundationSummaryData<KEY>, PC extends PerformanceContext<FSD>>
        extends BaseStoragePerformancePackage<C, FSD>
{

    /**
     * Final and assigned in the constructor, so after construction every caller of
     * getFoundationDataProcessor shares this one instance.
     */
    private final StandardStorageFoundationDataProcessor<KEY, C, FSD, PC> foundationDataProcessor;

    public ContextStoragePerformancePackage(BaseDataSource dataSource,
            C configuration,
            DataSourceSampleListener dataSourceSampleListener,
            PerformanceUpdateListener performanceUpdateListener,
            ClockSynchronizer clockSynchronizer,
            PerformanceContextFactory<KEY, FSD, PC> factory)
    {
        // Java requires the superclass to be set up first, so the processor is created only
        // afterwards and the field is still null while the superclass constructor runs.
        super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
        foundationDataProcessor = new StandardStorageFoundationDataProcessor<>(configuration, factory);
    }

    /**
     * Narrows the return type to the standard storage processor typed by this package's key,
     * configuration, summary data and context types.
     */
    @Override
    protected StandardStorageFoundationDataProcessor<KEY, C, FSD, PC> getFoundationDataProcessor()
    {
        return foundationDataProcessor;
    }
}
