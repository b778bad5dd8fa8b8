/*
 * Collects EMS messages from a cluster one time window at a time and sends them on as a log
 * ingestion payload. The framework entry point reads the server time, and the overload builds a
 * ZapiClusterRoot. ClusterIntegrationBuilder.collect fills that root starting from
 * lastMsgSentTimeInSeconds, the raw model is reported, and the messages are transformed into a
 * payload and reported. Failures in the transform-and-report step are added to the root's
 * aggregated error holder rather than thrown, and the finally block hands that holder to
 * ZapiClient. The window start advances only when the payload step succeeded, so a failed loop
 * retries from the same start. One recording session, supplied at construction, is returned by
 * both recording-session methods.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterIntegrationBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapEmsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.EmsMessageTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapEmsContext;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.integration.datasource.BaseIntegrationPackage;
import com.seldania.sanscreen.acquisition.integration.datasource.LogIngestionReportListener;
import com.seldania.sanscreen.acquisition.integration.schema.logingestion.LogIngestionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Collect EMS message from cluster, process them and report it to cloud insights via log ingestion.
 *
 */
public class OntapEmsPackage extends BaseIntegrationPackage<OntapEmsConfiguration> {
    /**
     * Used as the name of every ZapiClusterRoot built here and as the label passed when aggregated
     * errors are thrown.
     */
    public static final String ONTAP_EMS = "ontap-ems";
    private static final Logger LOG = Logger.getLogger(OntapEmsPackage.class);

    private final MultiSampleRecordingSession recordingSession;

    /**
     * The end time (in seconds) of the last successful collection loop.
     * It is used as the start time for the next loop.
     */
    private Long lastMsgSentTimeInSeconds = null;

    /**
     * Whether the last log ingestion payload was transformed and reported without error.
     */
    private boolean logIngestionReported = false;

    protected OntapEmsPackage(final BaseDataSource dataSource,
                              final OntapEmsConfiguration configuration,
                              final DataSourceSampleListener dataSourceSampleListener,
                              final LogIngestionReportListener reportListener,
                              final MultiSampleRecordingSession recordingSession) {
        super(dataSource, configuration, dataSourceSampleListener, reportListener);
        this.recordingSession = recordingSession;
    }

    /**
     * Testing produces no results: a new empty list is returned each time.
     */
    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        return new ArrayList<>();
    }

    /**
     * Collect EMS messages from cluster and do log ingestion.
     * @param dataSource               Base data source.
     * @param timeoutTracker           Tracker to handle remaining time.
     * @throws FrameworkException      Will be thrown from getServerTime().
     * @throws DataSourceErrorException Will be thrown from reportModelData();
     */
    @Override
    protected void doCollectAndReport(final BaseDataSource dataSource,
                                         final TimeoutTracker timeoutTracker) throws FrameworkException, DataSourceErrorException {
        // Server time in milliseconds, read once per loop; it goes into the transform context and
        // into the fallback error key.
        long ciTsMs = ServiceManager.getInstance().getCommunicationManager().getServerTime();
        doCollectAndReport(ciTsMs, timeoutTracker);
    }

    /**
     * A DataSourceErrorException from collect or reportModelData skips the transform step and
     * leaves lastMsgSentTimeInSeconds unchanged, but the finally block still runs.
     */
    protected void doCollectAndReport(final long ciTsMs, final TimeoutTracker timeoutTracker) throws DataSourceErrorException {
        ZapiCluster curEmsIntegration = null;
        final ZapiClusterRoot clusterRoot = new ZapiClusterRoot(ONTAP_EMS);
        final AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        Long toTimeInSeconds = null;
        try {
            // The returned value is the end of this window in seconds; lastMsgSentTimeInSeconds is
            // null on the first loop of a new instance.
            toTimeInSeconds = ClusterIntegrationBuilder.collect(this, clusterRoot, lastMsgSentTimeInSeconds);
            curEmsIntegration = clusterRoot.getCluster();
            //Raw XML model report processing
            reportModelData(clusterRoot, timeoutTracker);
            // The context gets the previous window start rather than toTimeInSeconds, so the
            // transform sees the same start that collect was given.
            OntapEmsContext ctx = new OntapEmsContext(configuration,
                    curEmsIntegration, lastMsgSentTimeInSeconds, ciTsMs, false);
            // Transform client work
            transformAndreportLogIngestionPayload(ciTsMs, ctx, timeoutTracker, zapiErrors);
            // Reached only if collect and reportModelData return normally. A failure in
            // transformAndreportLogIngestionPayload is stored in zapiErrors instead of thrown, so
            // the window start only moves forward once the payload has been reported.
            if (logIngestionReported) {
                lastMsgSentTimeInSeconds = toTimeInSeconds;
            }
        } finally {
            // Runs on every path, so errors stored by the transform step are passed on even when
            // the rest of the loop returned normally.
            ZapiClient.throwAggregateErrors(this, zapiErrors, ONTAP_EMS);
        }
    }

    /**
     * Transform EMS messages into log ingestion payload to be sent to CI.
     *
     */
    private void transformAndreportLogIngestionPayload(final long ciTsMs,
                                                       final OntapEmsContext ctx,
                                                       final TimeoutTracker timeoutTracker,
                                                       final AggregatedDataSourceErrorsException zapiErrors) {
        LogIngestionPayload logIngestionPayload = null;
        // Reset first so that a true left over from an earlier loop cannot advance the window
        // after a failure in this one.
        logIngestionReported = false;
        try {
            logIngestionPayload = EmsMessageTransformer.transformEmsMessages(ctx);
            reportLogIngestionPayload(logIngestionPayload, timeoutTracker);
            // Set only once reporting has returned without an exception.
            logIngestionReported = true;
        } catch (DataSourceErrorException dsee) {
            zapiErrors.addException(dsee, buildReportErrorKeyForLogIngestion(logIngestionPayload));
        } catch (FrameworkException fe) {
            // Framework failures are wrapped as FAILED_TO_SEND_TO_SERVER, with the exception
            // message used as both message texts and the payload name used in the key.
            String errorMessage = fe.getMessage();
            DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.FAILED_TO_SEND_TO_SERVER,
                    errorMessage,errorMessage, fe);
            zapiErrors.addException(dsee, buildReportErrorKeyForLogIngestion(logIngestionPayload));
        } catch (Throwable t) {
            String errorMessage = t.getMessage();
            DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    errorMessage,errorMessage, t);
            LOG.error(NetAppOntapDataSource.buildLogMessage(this, errorMessage));
            // Any other failure is logged and keyed by server time instead, e.g. ciTsMs
            // 1700000000000 gives "report  ems-message-get-iter 1700000000000" (two spaces after
            // "report").
            String errorKey = String.format("report  %s %d", "ems-message-get-iter", ciTsMs);
            zapiErrors.addException(dsee, errorKey);
        }
    }

    @Override
    protected final RecordingSession createRecordingSession(final PackageConfiguration configuration, String logPrefix) {
        // Ignores both arguments and returns the constructor's session, so framework recording and
        // getRecordingSession share one instance.
        return recordingSession;
    }

    @Override
    public MultiSampleRecordingSession getRecordingSession() {
        return recordingSession;
    }

    private static String buildReportErrorKeyForLogIngestion(final LogIngestionPayload payload) {
        // Key form is "report log ingestion " followed by the payload's name field.
        return String.format("report log ingestion %s", payload.name);
    }

    @Override
    protected void doStart() {

    }

    @Override
    protected void doStop() {

    }

    @Override
    protected Set<String> getConfiguredIntegrationTypes() {
        return null;
    }
}
