/*
 * Storage performance sample listener that adds nothing to
 * BaseFoundationDependantDataSourceSampleListener. It only narrows the constructor to take a
 * StoragePerformanceConfiguration.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantDataSourceSampleListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

public class StoragePerformanceListener extends BaseFoundationDependantDataSourceSampleListener {

    public StoragePerformanceListener(StoragePerformanceConfiguration storagePerformanceConfiguration) {
        super(storagePerformanceConfiguration);
    }
}
