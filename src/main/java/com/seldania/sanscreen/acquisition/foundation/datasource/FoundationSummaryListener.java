/*
 * Contract for a receiver of per-originator foundation summary files, given with their change
 * status and data context, plus two boolean queries: one on whether a report is required and one
 * on whether data is accepted.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.File;

public interface FoundationSummaryListener<FSD extends FoundationSummaryData> {
    void processFoundationSummary(BaseFoundationPackage foundationPackage, String originatorKey, String originatorDisplayName, File summaryFile, OdataChangeStatus status, FoundationDataWrapper<FSD> context)
            throws FrameworkException;

    boolean isReportRequired();

    boolean isAcceptingData();
}
