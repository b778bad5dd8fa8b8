package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.integration.schema.datalake.DatalakePayload;

import java.io.File;

/**
 * An interface to be implemented by classes that wants to receive information about integration payloads that a data source posts.
 * The main implementer will be a remote ingester which will make sure the information is posted to
 * central receivers/recorders etc.
 *
 */
public interface DatalakeReportListener {

    /**
     * Posts an integration payload
     * @param integrationPackage
     * @param datalakePayload a data structure representing the JSON payload
     * @param datalakePayloadFile the file representing the JSON payload
     * @param timeoutTracker timeoutTracker. Put around long running methods in order to break out eventually.
     * @throws FrameworkException
     * @throws DataSourceErrorException
     */
    void reportDatalakePayload(BaseIntegrationPackage<?> integrationPackage, DatalakePayload datalakePayload, File datalakePayloadFile,
            TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException;
}
