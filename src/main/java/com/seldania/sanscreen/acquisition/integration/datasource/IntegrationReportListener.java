package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.integration.schema.IntegrationPayload;

import java.io.File;

/**
 * An interface to be implemented by classes that wants to receive information about integration payloads that a data source posts.
 * The main implementer will be a remote ingester which will make sure the information is posted to
 * central receivers/recorders etc.
 *
 */
@SuppressWarnings("rawtypes")
public interface IntegrationReportListener {

    /**
     * @throws FrameworkException 
     * @throws DataSourceErrorException 
     *
     * Posts an integration payload
     * @param integrationPackage
     * @param integrationPayload a data structure representing the JSON payload
     * @param integrationPayloadFile the file representing the JSON payload
     */
    public void reportIntegrationPayload(BaseIntegrationPackage integrationPackage, IntegrationPayload integrationPayload, File integrationPayloadFile) throws FrameworkException, DataSourceErrorException;

}
