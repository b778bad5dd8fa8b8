/*
 * Sends a log ingestion payload to the server as JSON in an HTTP POST, but only while the
 * package's data source is acquiring or on stand-by. reportLogIngestionPayload checks that status
 * and then hands off to a retrying loop. The loop calls a single-attempt post until it succeeds,
 * the retry budget read from the service manager's properties is spent, or the shared
 * TimeoutTracker reports a timeout. As a sample listener, the class acts only when a recording
 * session finishes, by sending its ZIP; every other sample callback is empty.
 */
package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogMessageFormatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;

/**
 * Reports log ingestion payloads to the server.
 */
public class ProductionLogIngestionReportListener implements LogIngestionReportListener, DataSourceSampleListener {

    private static final Logger LOG = Logger.getLogger(ProductionLogIngestionReportListener.class);

    /**
     * Path given to the communication manager for every payload POST made here.
     */
    public static final String CI_LOG_INGESTION_END_PT = "/rest/v1/logs/ingest";

    /**
     * Service manager property that holds how many retries follow a failed POST; it defaults to 1
     * when unset.
     */
    private static final String HTTP_RETRY_COUNT_KEY = "INTEGRATION_HTTP_RETRY_COUNT";


    @Override
    public void reportLogIngestionPayload(BaseIntegrationPackage pkg, LogIngestionPayload logIngestionPayload, File dataFile, TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException {

        BaseDataSource dataSource = pkg.getDataSource();
        String datasourceName = dataSource.getDataSourceName();

        if (LOG.isDebugEnabled()) {
            LOG.debug(datasourceName + " - Closing audit 'Sending data to server'");
        }

        // Only send the data to server if the data source is acquiring or on stand-by
        if (dataSource.getStatus() != DataSourceStatus.Aqcuiring && dataSource.getStatus() != DataSourceStatus.StandBy) {
            // Any other status logs a warning and returns normally, so nothing is sent and no
            // exception reaches the caller.
            LOG.warn(datasourceName + " - Data source is not currently in Acquiring state (" + dataSource.getStatus()
                    + ") skipping server update.");
            return;
        }

        // The timing covers the whole retry loop, including failed attempts and their warnings.
        // The retry count is read from properties on every report, so a changed value applies to
        // the next call.
        long t0 = System.currentTimeMillis();
        streamReportToServer(datasourceName, logIngestionPayload, timeoutTracker, getHttpRetryCount());
        LOG.info(datasourceName + " Reported log ingestion " + logIngestionPayload.name + " payload in " + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        if (LOG.isDebugEnabled()) {
            LOG.debug(datasourceName + " - Reported update to server");
        }
    }

    /**
     * Total attempts are retriesAllowed + 1. With the default of 1, the first failed post warns and
     * retries, and the second makes numRetries 2 and throws. No new attempt starts after the tracker
     * reports a timeout.
     */
    private static void streamReportToServer(String dataSourceName, LogIngestionPayload logIngestionPayload, TimeoutTracker tracker, int retriesAllowed) throws FrameworkException, DataSourceErrorException {

        // Counts attempts, not only retries: the finally block bumps it after every attempt,
        // including a successful one.
        int numRetries = 0;

        // The timeout is checked only before each attempt, so a post already in progress is not
        // cut short here. If the tracker has already timed out on entry, the method returns
        // normally without posting anything.
        while (!tracker.isTimedOut()) {
            boolean retryRequested = false;
            Exception lastException = null;
            try {
                streamReportToServer(logIngestionPayload, tracker);
                // Success - return
                return;
            } catch (HttpRetryException | DataSourceErrorException e) {
                // A failed post, which the single attempt rethrows as a DataSourceErrorException,
                // leads to another attempt. FrameworkException propagates on the first failure.
                lastException = e;
                retryRequested = true;
            } finally {
                numRetries++;
            }

            // Caught an exception - error if the number of retries exceeded, else try again.
            if (retryRequested) {
                // With retriesAllowed 2, the first two failures make numRetries 1 and 2, and each
                // warns and retries; the third failure makes it 3 and throws. A setting of 0 or
                // less throws on the first failure.
                if (numRetries > retriesAllowed) {
                    // A DataSourceErrorException is rethrown as is, so its error type and enhanced
                    // detail reach the caller; an HttpRetryException is wrapped in a
                    // FrameworkException.
                    if (lastException instanceof DataSourceErrorException) {
                        throw (DataSourceErrorException) lastException;
                    }
                    throw new FrameworkException("Cannot report log ingestion payload (" + lastException.getMessage() + ")", lastException);
                }
                // Warn
                LOG.warn(dataSourceName + " - Failed to report log ingestion payload data to server: " + lastException.getMessage() + ", retrying...");
            }
        }
    }

    /**
     * Makes one POST of the payload as JSON text, with a Content-type header and no request
     * parameters. An unset 'codebase' system property fails with a FrameworkException before
     * anything is sent. Any exception from the post, or from handing the response to the tracker,
     * becomes a DataSourceErrorException of type FAILED_TO_SEND_TO_SERVER.
     */
    private static void streamReportToServer(LogIngestionPayload logIngestionPayload, TimeoutTracker tracker) throws HttpRetryException, FrameworkException, DataSourceErrorException {
        long startTime = System.currentTimeMillis();
        String name = logIngestionPayload.name;
        String codebase = System.getProperty("codebase");
        if (codebase == null) {
            throw new FrameworkException("'codebase' system attribute is missing from configuration");
        }

        // No request parameters are sent
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-type", "application/json");

        String jsonString = LogMessageFormatter.toJsonString(logIngestionPayload);

        InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes());
        if (tracker != null) {
            tracker.accept(inputStream);
        }

        CloseableHttpResponse closeableHttpResponse = null;
        try {
            closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager()
                    .executeHttpPost(CI_LOG_INGESTION_END_PT, params /*no params*/, inputStream, /* Is Text Content*/true, headers);
            if (tracker != null) {
                tracker.accept(closeableHttpResponse);
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // A message containing "403" anywhere is reported with an enhanced detail that names
            // the rateLimited.html page and carries the payload name as its type parameter. Other
            // failures keep the original exception as the cause; the 403 case does not.
            if (errorMessage != null && e.getMessage().contains("403")) {
                EnhancedErrorDetail eed = new EnhancedErrorDetail("rateLimited.html", errorMessage);
                eed.addParam("type", name);
                throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER, errorMessage, eed);
            } else {
                throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER, errorMessage, errorMessage, e);
            }
        } finally {
            // Runs on success and failure alike; closeQuietly ignores a null response and swallows
            // close errors.
            IOUtils.closeQuietly(closeableHttpResponse);
        }
    }


    private static int getHttpRetryCount() {
        // A non-numeric value makes parseInt throw NumberFormatException out of
        // reportLogIngestionPayload before any post is tried.
        return Integer.parseInt(ServiceManager.getInstance().getProperty(HTTP_RETRY_COUNT_KEY, "1"));
    }

    /**
     * Sends the session ZIP under the acquisition unit's name only when a session file exists and
     * sendZip is true. Any failure, checked or unchecked, is wrapped in a FrameworkException.
     */
    public void recordingSessionDone(BaseDataSource baseDataSource, PollingPackage pollingPackage, File recordingSession, boolean sendZip) throws FrameworkException {
        try {
            if (recordingSession != null && sendZip) {
                ServiceManager.getInstance().getLogsManager().sendZipToServer(ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnitName(), recordingSession);
            }
        } catch (Exception e) {
            throw new FrameworkException("Failed to send ZIP file: " + e.getMessage(), e);
        }
    }

    /*
        DO NOTHING FUNCTIONS
     */

    public void startingSample(BaseDataSource baseDataSource, PollingPackage pollingPackage) {
        // DO NOTHING
    }

    public void sampleSuccessful(BaseDataSource baseDataSource, PollingPackage pollingPackage) throws FrameworkException {
        // DO NOTHING
    }

    public void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, DataSourceErrorException error) {
        // DO NOTHING
    }

    public void sampleFailed(BaseDataSource baseDataSource, PollingPackage pollingPackage, Throwable error) {
        // DO NOTHING
    }

    public void finishedSample(BaseDataSource baseDataSource, PollingPackage pollingPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
        // DO NOTHING
    }

    public void canceledSample(BaseDataSource baseDataSource, PollingPackage pollingPackage) throws FrameworkException {
        // DO NOTHING
    }
}
