/*
 * Talks to the ingest service: it uploads an odata file in compressed form, fetches the status of
 * several upload tasks in one request, and fetches the ID map for a single task. Each call is a
 * request description run by the shared communication manager. A handler parses the JSON reply
 * into the matching response type, and each call logs its elapsed time. An upload reports a task
 * ID, and the other two calls query tasks by such IDs.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.client;

import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApi;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedclients.ingest.v2.util.OdataUploadInput;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestEntity;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IngestServiceV2Client implements IngestServiceApi {

    private static final Logger logger = LogManager.getLogger();

    private final CommunicationManager communicationManager = Preconditions.checkNotNull(ServiceManager.getInstance().getCommunicationManager());

    public ApiOdataUploadResponse uploadOdata(long originatorId, Path odataFile, JwtSpec jwtSpec) throws RequestException {
        final long t0 = System.nanoTime();
        long compressedOdataFileSize;
        ApiOdataUploadResponse uploadResponse;

        // The resources close in reverse order, so the compressed stream closes before the upload
        // input. The compressed size is read first because the request body is sent with that
        // exact length.
        try (OdataUploadInput input = new OdataUploadInput(originatorId, odataFile);
             InputStream compressedOdata = input.openCompressedOdataFile()) {
            compressedOdataFileSize = input.getCompressedOdataFileSize();
            uploadResponse = communicationManager.executeHttpRequest(RequestEntity.builder(ApiOdataUploadResponse.class)
                    .method(RequestEntity.Method.POST)
                    .path("/rest/foundation-ingest/v2/odata/upload")
                    .params(input.generateQueryParams())
                    .body(compressedOdata, compressedOdataFileSize)
                    .successResponseHandler((request, response) -> RequestUtils.parseJsonBody(request, response, ApiOdataUploadResponse.class))
                    .build());
        } catch (IOException e) {
            // Any IOException from the try block, including one raised while the resources close,
            // is rethrown as a RequestException with the original as its cause, so callers handle
            // a single exception type.
            throw RequestException.builder()
                    .message("Error reading compressed odata file: " + e.getMessage())
                    .cause(e)
                    .build();
        }
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Created odata task {} for originator {} in {} ms ({} bytes)",
                ClientUtils.getLogPrefix(), uploadResponse.taskId, originatorId, TimeUnit.NANOSECONDS.toMillis(durationNs), compressedOdataFileSize);
        return uploadResponse;
    }

    public ApiBulkStatusResponse fetchBulkStatus(Set<String> taskIds, JwtSpec jwtSpec) throws RequestException {
        // An empty set returns a fresh empty response without contacting the service.
        if (taskIds.isEmpty()) {
            return new ApiBulkStatusResponse();
        }

        final long t0 = System.nanoTime();
        final ApiBulkStatusResponse bulkStatus = communicationManager.executeHttpRequest(RequestEntity.builder(ApiBulkStatusResponse.class)
                .method(RequestEntity.Method.GET)
                .path("/rest/foundation-ingest/v2/odata/status")
                .params(taskIds.stream()
                        .map(taskId -> Map.entry("taskId", taskId))
                        .collect(Collectors.toList()))
                .successResponseHandler((request, response) -> RequestUtils.parseJsonBody(request, response, ApiBulkStatusResponse.class))
                .build());
        final long durationNs = System.nanoTime() - t0;

        // size counts a null values collection as 0, so logging still works when the reply carries
        // no entries.
        logger.info("{} - Fetched status for {} task(s) in {} ms",
                ClientUtils.getLogPrefix(), size(bulkStatus.values), TimeUnit.NANOSECONDS.toMillis(durationNs));
        return bulkStatus;
    }

    public ApiIdMapResponse fetchIdMap(String taskId, JwtSpec jwtSpec) throws RequestException {
        // A null, empty or whitespace-only task ID is rejected with IllegalArgumentException
        // before any request is made.
        Preconditions.checkArgument(StringUtils.isNotBlank(taskId), "Missing task ID");

        final long t0 = System.nanoTime();
        final ApiIdMapResponse idMap = communicationManager.executeHttpRequest(RequestEntity.builder(ApiIdMapResponse.class)
                .method(RequestEntity.Method.GET)
                .path("/rest/foundation-ingest/v2/odata/idmap")
                .param("taskId", taskId)
                .successResponseHandler((request, response) -> RequestUtils.parseJsonBody(request, response, ApiIdMapResponse.class))
                .build());
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Fetched ID map for task {} in {} ms", ClientUtils.getLogPrefix(), taskId, TimeUnit.NANOSECONDS.toMillis(durationNs));
        return idMap;
    }

    private static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
