/*
 * Abstract foundation data processor for data keyed by Storage.StorageKey. It keeps the
 * configuration for subclasses through getConfiguration, and subclasses such as
 * MultiStorageFoundationDataProcessor supply context creation. It accepts or rejects each storage
 * by its IP address against the configured device filter.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.MappingFoundationDataProcessor;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.PerformanceContext;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.DeviceFilterType;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Set;

public abstract class StorageFoundationDataProcessor<C extends StoragePerformanceConfiguration,
        CTX extends PerformanceContext<FSD>,
        FSD extends FoundationSummaryData<Storage.StorageKey>>
        extends MappingFoundationDataProcessor<Storage.StorageKey, FSD, CTX> {

    private final C configuration;


    public StorageFoundationDataProcessor(C configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    protected C getConfiguration() {
        return configuration;
    }

    /**
     * INCLUDE keeps only storages whose IP is listed, and any other filter type drops listed IPs
     * and keeps the rest. Because the key type is fixed here, no key bypasses the filter.
     */
    @Override
    public boolean accept(Storage.StorageKey key) {
        DeviceFilterType filterType = configuration.getFilterType();
        Set<String> filterSet = configuration.getFilter().getDevices();
        return (filterType == DeviceFilterType.INCLUDE) ? filterSet.contains(key.getIP()) : !filterSet.contains(key.getIP());
    }

}
