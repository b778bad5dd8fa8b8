/*
 * Turns one odata file into its ID map synchronously: processOdata blocks the calling thread and
 * polls the ingest service once a second for up to an hour. Every call fetches the service from
 * IngestServiceApiSupplier, so that supplier must be initialized first. A null JwtSpec is passed
 * on every call.
 */
package com.soltevo.ci.sharedclients.ingest.v2.util;

import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApi;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApi;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataTaskStatus;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedlibs.http.RequestException;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Processes odata through the ingest service: uploads the file as a task, polls the task's status
 * until it is COMPLETED or FAILED, then fetches the task's ID map.
 */
public class OdataProcessorDefault implements OdataProcessorApi {
    private static final long POLL_INTERVAL_MS = 1000;
    /**
     * Limit for the whole wait: at 1000 ms per poll this allows about 3600 polls before timing
     * out.
     */
    private static final long MAX_WAIT_MS = TimeUnit.MINUTES.toMillis(60);

    @Override
    public ApiIdMapResponse processOdata(long originatorId, Path odataFile) throws RequestException {
        IngestServiceApi ingestService = IngestServiceApiSupplier.get();
        ApiOdataUploadResponse upload = ingestService.uploadOdata(originatorId, odataFile, null);
        String taskId = upload.taskId;

        // Measured from after the upload returns, so the time the upload takes does not count
        // against the hour.
        long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
        while (true) {
            ApiBulkStatusResponse bulkStatus = ingestService.fetchBulkStatus(Set.of(taskId), null);
            String status = null;
            String errorMessage = null;
            // A missing list, or a task absent from it, leaves status null. Null is neither final
            // value, so polling goes on until the deadline.
            if (bulkStatus.values != null) {
                for (ApiOdataTaskStatus taskStatus : bulkStatus.values) {
                    // There is no break, so if the ID appears more than once the last matching
                    // entry wins.
                    if (taskId.equals(taskStatus.taskId)) {
                        status = taskStatus.status;
                        errorMessage = taskStatus.errorMessage;
                    }
                }
            }
            if (ApiOdataTaskStatus.COMPLETED.equals(status)) {
                return ingestService.fetchIdMap(taskId, null);
            }
            if (ApiOdataTaskStatus.FAILED.equals(status)) {
                throw RequestException.builder()
                        .message("Odata task " + taskId + " of originator " + originatorId + " failed: " + errorMessage)
                        .build();
            }
            // Checked only after the status tests, so a task that completes on the last poll still
            // returns its ID map.
            if (System.currentTimeMillis() >= deadline) {
                throw RequestException.builder()
                        .message("Odata task " + taskId + " of originator " + originatorId + " did not finish in "
                                + TimeUnit.MILLISECONDS.toMinutes(MAX_WAIT_MS) + " minutes")
                        .build();
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing RequestException, so code further up
                // the stack can still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw RequestException.builder().message("Interrupted while waiting for odata task " + taskId).cause(e).build();
            }
        }
    }
}
