/*
 * OdataProcessorDefault calls the three methods in order: the upload returns a task ID, the bulk
 * status is polled with that ID, and the ID map is fetched once the status is COMPLETED.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.nio.file.Path;
import java.util.Set;

/**
 * Client for the foundation-ingest v2 service: an odata file is uploaded as a task, the task's
 * status is polled, and the ID map of a finished task is fetched.
 */
public interface IngestServiceApi {

    ApiOdataUploadResponse uploadOdata(long originatorId, Path odataFile, JwtSpec jwtSpec) throws RequestException;

    /**
     * Takes a set of task IDs, so several tasks can be polled in one call.
     */
    ApiBulkStatusResponse fetchBulkStatus(Set<String> taskIds, JwtSpec jwtSpec) throws RequestException;

    ApiIdMapResponse fetchIdMap(String taskId, JwtSpec jwtSpec) throws RequestException;
}
