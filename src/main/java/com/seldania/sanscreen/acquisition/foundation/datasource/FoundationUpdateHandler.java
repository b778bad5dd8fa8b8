/*
 * Contract for passing foundation results to the server: a management URL for a data source, and
 * each originator's OData2 content together with its file, change status and data context.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;

public interface FoundationUpdateHandler {
    // recording sample property marking that performance data was reported
    String PERFORMANCE_DATA_REPORTED_KEY = "performance.data.reported";

    void reportManageURL(BaseDataSource dataSource, String url);

    /**
     * In FoundationListener, a true forceUpdateReport sends the report even when change tracking
     * and send-only-updates would suppress it.
     */
    void handleOData2(BaseFoundationPackage<?, ?> foundationPackage, String originatorKey, String originatorDisplayName, OData2Root odata,
                           File odataFile, OdataChangeStatus odataChange, FoundationDataWrapper<?> context, boolean forceUpdateReport) throws FrameworkException;
}
