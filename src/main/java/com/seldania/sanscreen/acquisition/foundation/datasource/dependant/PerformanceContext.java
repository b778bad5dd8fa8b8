package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;

/**
 * Contains both the FoundationDataReport and the PerformanceDataReport from a single key
 * of a MappingFoundationDataProcessor.
 */
public interface PerformanceContext<FSD extends FoundationSummaryData> extends FoundationContext{

    /**
     * Called with each accepted data report that lists this context's key, including the report it
     * was created from.
     */
    public void processFoundationData(FoundationDataReport<FSD> data);
}
