/*
 * Wrapper around one public list; readers check it for null.
 */
package com.soltevo.ci.sharedclients.ingest.v2.model;

import java.util.List;

/**
 * Statuses of the tasks asked for, one entry per known task.
 */
public class ApiBulkStatusResponse {
    public List<ApiOdataTaskStatus> values;
}
