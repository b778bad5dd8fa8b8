package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;

import java.io.File;

/**
 * An interface to be implemented by classes that wants to receive information about integration payloads that a data source posts.
 * The main implementer will be a remote ingester which will make sure the information is posted to
 * central receivers/recorders etc.
 *
 */
@SuppressWarnings("rawtypes")
public interface LogIngestionReportListener {

    /**
     * @throws FrameworkException 
     * @throws DataSourceErrorException 
     *
     * Posts an integration payload
     * @param integrationPackage
     * @param logIngestionPayload a data structure representing the JSON payload
     * @param logIngestionPayloadFile the file representing the JSON payload
     * @param timeoutTracker timeoutTracker. Put around long running methods in order to break out eventually.
     */
    public void reportLogIngestionPayload(BaseIntegrationPackage integrationPackage, LogIngestionPayload logIngestionPayload, File logIngestionPayloadFile,
            TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException;
}
