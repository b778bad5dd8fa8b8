/*
 * Base for storage performance packages whose foundation data carries several elements per
 * storage. The constructor passes the data source, configuration, sample and performance listeners
 * and clock synchronizer up to BaseStoragePerformancePackage. It also builds one
 * MultiStorageFoundationDataProcessor from the same configuration, and the overriding getter
 * returns that processor.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.MultiElementFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

public abstract class MultiStoragePerformancePackage<C extends StoragePerformanceConfiguration, ELEM, FSD extends MultiElementFoundationSummaryData<ELEM>>
        extends BaseStoragePerformancePackage<C, MultiElementFoundationSummaryData<ELEM>> {

    /**
     * Assigned once in the constructor and never replaced, so every call to the getter returns the
     * same processor instance.
     */
    private final MultiStorageFoundationDataProcessor<C, ELEM> foundationDataProcessor;

    public MultiStoragePerformancePackage(BaseDataSource dataSource,
                                          C configuration,
                                          DataSourceSampleListener dataSourceSampleListener,
                                          PerformanceUpdateListener performanceUpdateListener,
                                          ClockSynchronizer clockSynchronizer) {
        super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
        // Built from the same configuration object given to the superclass, so the processor's
        // device filter follows this package's configuration.
        foundationDataProcessor = new MultiStorageFoundationDataProcessor<>(configuration);
    }

    /**
     * Final, so subclasses cannot swap in a processor bound to a different configuration.
     */
    @Override
    protected final MultiStorageFoundationDataProcessor<C, ELEM> getFoundationDataProcessor() {
        return foundationDataProcessor;
    }

}
