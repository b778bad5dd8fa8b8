/*
 * Builds a performance context from a key and its foundation data report.
 * StandardStorageFoundationDataProcessor delegates context creation to one of these, and any
 * constructor taking the key and report fits this shape.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.PerformanceContext;

public interface PerformanceContextFactory<KEY extends Comparable<? super KEY>,
                                           FSD extends FoundationSummaryData<KEY>,
                                           PC extends PerformanceContext<FSD>> {

    PC createContext(KEY key, FoundationDataReport<FSD> data);

}
