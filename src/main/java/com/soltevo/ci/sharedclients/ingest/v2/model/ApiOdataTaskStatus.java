package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Status of one ingest task: PENDING or RUNNING while it works, then COMPLETED or FAILED.
 */
public class ApiOdataTaskStatus {
    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";

    public String taskId;
    public String status;
    public String errorMessage;
}
