/*
 * Generic foundation data processor that filters keys by the configured device list and hands
 * context construction to an injected factory. accept takes an IP address from the key when the
 * key is a Storage.StorageKey or a String and tests it against the configuration's include or
 * exclude set. Keys of any other type pass unfiltered. createPerformanceContext forwards the key
 * and report to the factory unchanged.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.MappingFoundationDataProcessor;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.PerformanceContext;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.DeviceFilterType;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Set;

public class StandardStorageFoundationDataProcessor<KEY extends Comparable<? super KEY>,
                                                    C extends StoragePerformanceConfiguration,
                                                    FSD extends FoundationSummaryData<KEY>,
                                                    PC extends PerformanceContext<FSD>>
    extends MappingFoundationDataProcessor<KEY, FSD, PC> {

    private final C configuration;

    /**
     * Supplied by the caller; this class adds no logic around the contexts it returns.
     */
    private final PerformanceContextFactory<KEY, FSD, PC> factory;

    public StandardStorageFoundationDataProcessor(C configuration, PerformanceContextFactory<KEY, FSD, PC> factory) {
        super(configuration);
        this.configuration = configuration;
        this.factory = factory;
    }

    @Override
    protected PC createPerformanceContext(KEY key, FoundationDataReport<FSD> data) {
        return factory.createContext(key, data);
    }

    /**
     * With INCLUDE, a key passes only when its IP is in the set, so an empty set rejects every
     * Storage.StorageKey or String key. With any other filter type, listed IPs are rejected and
     * the rest pass, so an empty set accepts all. Example: set {A} with INCLUDE accepts A and
     * rejects B, and with another type rejects A and accepts B.
     */
    @Override
    public boolean accept(KEY key) {
        String ip;
        if (key instanceof Storage.StorageKey)
            ip = ((Storage.StorageKey) key).getIP();
        else if (key instanceof String)
            ip = (String) key;
        else
            // we can not filter on it so accept...
            return true;
        // The filter type and device set are read from the configuration on each call rather than
        // kept in fields.
        DeviceFilterType filterType = configuration.getFilterType();
        Set<String> filterSet = configuration.getFilter().getDevices();
        return (filterType == DeviceFilterType.INCLUDE)? filterSet.contains(ip) : !filterSet.contains(ip);
    }

 }
