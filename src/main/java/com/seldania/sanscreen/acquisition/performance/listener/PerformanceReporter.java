/*
 * Sends one batch of performance samples to the server as a JSON POST to /rest/v1/performance
 * through the shared communication manager, making up to three attempts with a fixed wait between
 * them. The body carries the data source, sample type, parent key, report time, lease time and the
 * key-to-sample map under "idToSample".
 */
package com.seldania.sanscreen.acquisition.performance.listener;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * This class issues 'reportPerformance' calls to the remote server
 */
public class PerformanceReporter {

    private static final Logger logger = Logger.getLogger(PerformanceReporter.class);
    private static final int MAX_RETRY = 3;
    /**
     * 101 * 1000 = 101000 ms, about 1 minute 41 seconds between attempts.
     */
    private static final int RETRY_INTERVAL_MILLI_SECOND = 101 * 1000;

    /**
     * REST request wrapper for name based reporting
     * @param dataSourceId    - Datasource ID
     * @param sampleType      - Sample Type
     * @param parentKey       - Parent Key
     * @param timestamp       - Timestamp
     * @param keyToSample     - Key to sample map
     * @param leaseTime       - Lease time
     * @param tracker         - timeout tracker
     * @throws FrameworkException if fails to report samples.
     */
    public void reportSamples(long dataSourceId, String sampleType, String parentKey,
            long timestamp, Map<String, String> keyToSample,
            long leaseTime, TimeoutTracker tracker) throws FrameworkException {

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("dataSourceId", dataSourceId);
        bodyJson.put("sampleType", sampleType);
        bodyJson.put("parentKey", parentKey);
        bodyJson.put("reportTime", timestamp);
        bodyJson.put("leaseTime", leaseTime);

        JSONObject keyToSampleJson = new JSONObject();
        for (String oneKey : keyToSample.keySet()) {
            keyToSampleJson.put(oneKey, keyToSample.get(oneKey));
        }

        bodyJson.put("idToSample", keyToSampleJson);

        String uriPart = "/rest/v1/performance";
        int numRetries = 0;
        // Post-increment means the test sees 0, 1 and 2, so there are three attempts, and
        // numRetries is 1, 2 and 3 inside the body.
        while (numRetries++ < MAX_RETRY) {
            // A fresh byte stream is built for each attempt because a stream consumed by an
            // earlier attempt cannot be read again; try-with-resources closes the response.
            try (CloseableHttpResponse closeableHttpResponse =
                         ServiceManager.getInstance().getCommunicationManager().executeHttpPost(
                                 uriPart,
                                 Collections.emptyMap(),
                                 new ByteArrayInputStream(bodyJson.toJSONString().getBytes(StandardCharsets.UTF_8)),
                                 false,
                                 ImmutableMap.of("Content-Type", "application/json"))){

                // Its return value is not used; only an exception from this call or from the POST
                // sends control to the retry branch.
                Utilities.isHttpResponseSuccessful(uriPart, closeableHttpResponse);
                return;

            } catch (FrameworkException | IOException ex) {
                String error = "Failed to report performance data for datasource "
                        + dataSourceId
                        + " sampleType " + sampleType
                        + " with try " + numRetries
                        + " : " + ex.getMessage();
                logger.error(error, ex);

                // After the third failure the last error is rethrown as a FrameworkException;
                // earlier failures wait and try again.
                if (numRetries == MAX_RETRY) {

                    throw new FrameworkException(error, ex);
                }else{
                    try {
                        Thread.sleep(RETRY_INTERVAL_MILLI_SECOND);
                    } catch (InterruptedException ie) {
                        // An interrupted wait is only logged, and the loop goes straight on to the
                        // next attempt.
                        logger.error(" Interrupted exception caught: " + ie.getMessage(), ie);
                    }
                }
            }
        }

    }

}
