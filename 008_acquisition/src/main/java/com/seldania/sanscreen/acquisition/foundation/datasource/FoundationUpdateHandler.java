/*
 * Callback contract a foundation package uses to push what it collects: a management URL for each
 * data source and OData for each originator.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;

public interface FoundationUpdateHandler<CTX extends FoundationSummaryData> {

    /**
     * Recording-sample property set to "true" once performance data from a foundation report has
     * been sent to the server.
     */
    String PERFORMANCE_DATA_REPORTED_KEY = "performance.data.reported";


    void reportManageURL(BaseDataSource dataSource, String manageURL);

    /**
     * Reports one originator's OData file; an implementation may suppress unchanged data unless
     * forceReport is set.
     */
    void handleOData2(BaseFoundationPackage foundationPackage, String originatorKey,
                      String originatorDisplayName, OData2Root odata2, File odataDataFile,
                      OdataChangeStatus odataChangeStatus, FoundationDataWrapper context, boolean forceReport) throws FrameworkException;

}
