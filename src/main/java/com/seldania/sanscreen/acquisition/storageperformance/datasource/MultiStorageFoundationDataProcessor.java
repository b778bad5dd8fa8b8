/*
 * Specializes the storage foundation data processor for storages whose foundation summary holds
 * several elements of type ELEM. Device filtering stays as inherited, and each storage key is
 * paired with its foundation report in a StorageElementPerformanceContext.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.MultiElementFoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StorageElementPerformanceContext;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

public class MultiStorageFoundationDataProcessor<C extends StoragePerformanceConfiguration, ELEM>
    extends StorageFoundationDataProcessor<C, StorageElementPerformanceContext<ELEM>, MultiElementFoundationSummaryData<ELEM>> {

    public MultiStorageFoundationDataProcessor(C configuration) {
        super(configuration);
    }

    /**
     * A new context is built on every call, with no caching, so two calls for the same key give
     * two distinct objects.
     */
    @Override
    protected StorageElementPerformanceContext<ELEM> createPerformanceContext(Storage.StorageKey storageKey,
            FoundationDataReport<MultiElementFoundationSummaryData<ELEM>> report) {
        return new StorageElementPerformanceContext<>(storageKey, report);
    }
}
