package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Reply to an odata upload: the ID of the ingest task created for it.
 */
public class ApiOdataUploadResponse {
    public String taskId;
}
