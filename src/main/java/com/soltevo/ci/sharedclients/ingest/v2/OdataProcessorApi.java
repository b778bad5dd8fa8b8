/*
 * Single-method interface; OdataProcessorDefault implements it by uploading, polling and fetching
 * the ID map through IngestServiceApi.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.nio.file.Path;

/**
 * Processes one odata file of an originator and answers the server IDs given to its objects.
 */
public interface OdataProcessorApi {

    ApiIdMapResponse processOdata(long originatorId, Path odataFile) throws RequestException;
}
