/*
 * Base for storage performance packages whose per-key context is a StandardPerformanceContext. It
 * holds no state of its own. The constructor forwards the data source, configuration, sample and
 * performance listeners and clock synchronizer to ContextStoragePerformancePackage. It adds the
 * StandardPerformanceContext constructor as the means of building contexts, so subclasses cannot
 * choose another context type.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

public abstract class StandardStoragePerformancePackage<C extends StoragePerformanceConfiguration,
                                                        KEY extends Comparable<? super KEY>,
                                                        FSD extends FoundationSummaryData<KEY>>
    extends ContextStoragePerformancePackage<C, KEY, FSD, StandardPerformanceContext<KEY, FSD>> {

    public StandardStoragePerformancePackage(BaseDataSource dataSource,
                                             C configuration,
                                             DataSourceSampleListener dataSourceSampleListener,
                                             PerformanceUpdateListener performanceUpdateListener,
                                             ClockSynchronizer clockSynchronizer) {

        // The constructor reference is passed last and binds to whichever
        // StandardPerformanceContext constructor matches the functional type that
        // ContextStoragePerformancePackage expects.
        super(dataSource, configuration, dataSourceSampleListener,
            performanceUpdateListener, clockSynchronizer, StandardPerformanceContext::new);
    }

}
