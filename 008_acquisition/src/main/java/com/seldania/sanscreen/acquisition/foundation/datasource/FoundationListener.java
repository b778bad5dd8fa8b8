/*
 * Connects a polling data source to the acquisition server for foundation packages. It keeps the
 * audit session for each sample, resolves and deletes originator IDs through the server facade,
 * and streams each originator's OData file to the server over HTTP. Calls follow the sample life
 * cycle: startingSample opens the audit session, handleOData2 runs while it is open, and
 * finishedSample closes it and then retires originators the package did not report. State for each
 * originator is kept in instance maps keyed by originator key or ID, so whether a report is sent
 * depends on earlier calls to the same listener. ID maps the server returns are cached and reused
 * for ID resolution, recording and performance reporting.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.soltevo.sanscreen.server.api.OriginatorUpdateClientUtils;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.ServerIdMap;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AuditSession;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.Utilities;
import com.seldania.sanscreen.acquisition.performance.listener.ServerPerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceSampleReporter;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;
import com.seldania.sanscreen.util.Schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.log4j.Logger;

public class FoundationListener implements
        FoundationUpdateHandler, DataSourceSampleListener,
        OriginatorProvider, DataSourceLifeCycleListener {

    private static final Logger logger = Logger
            .getLogger(FoundationListener.class);
    private static final int BIG_BUFFER_SIZE = 0x10000; // 64K
    private static final String FAILURE_REASON_KEY = "OCI_ORIGINATOR_UPDATE_FAILURE_REASON";
    private final FoundationConfiguration configuration;
    /**
     * Shared by all life-cycle callbacks; it is opened in startingSample and closed or cancelled
     * when the sample ends.
     */
    private final AuditSession auditSession;
    /**
     * Read once from the SEND_ONLY_UPDATES property, which defaults to true; any value other than
     * "true" in any case makes every handleOData2 call report.
     */
    private final boolean sendOnlyUpdates; // Send report to server only if there is something to update
    /**
     * Originator IDs whose report was started but did not complete. An ID is added before
     * streaming and removed only after success, so a failed report stays here and forces the next
     * call for that ID to report even without changes.
     */
    private final Set<Long> failedOriginatorIds = new HashSet<>();
    /**
     * Epoch milliseconds of the last successful report for each originator key; a missing entry
     * means this listener has never reported the originator, which forces a report.
     */
    private final Map<String, Long> lastOdataReportTimeByOriginatorKey = new HashMap<>();
    /**
     * Last non-null ID map the server returned for each originator key. It is kept across
     * suppressed reports, so ID resolution and performance reporting still work when nothing was
     * sent.
     */
    private final Map<String, ServerIdMap> idMapCache = new HashMap<>();

    /**
     * The send-only-updates flag is read here, so later property changes do not affect this
     * listener.
     */
    public FoundationListener(final FoundationConfiguration configuration) {
        this.configuration = configuration;
        this.sendOnlyUpdates = ServiceManager.getInstance().getProperty("SEND_ONLY_UPDATES", Boolean.TRUE.toString()).equalsIgnoreCase(Boolean.TRUE.toString());
        auditSession = new AuditSession(configuration);
    }

    // ====================   Data source life cycle listener implementation  ====================


    @Override
    public void dataSourceStarting(final BaseDataSource dataSource) {
        // Traps are registered under the configured IP with package type "foundation" only when
        // enabled; dataSourceStopping undoes this under the same condition.
        if (configuration.isTrapsEnabled()) {
            ServiceManager
                    .getInstance()
                    .getTrapManager()
                    .registerPackageForTraps(configuration.getIP(),
                            dataSource.getDataSourceName(), "foundation");
        }
    }

    @Override
    public void dataSourceStopping(final BaseDataSource dataSource) {
        if (configuration.isTrapsEnabled()) {
            ServiceManager
                    .getInstance()
                    .getTrapManager()
                    .unregisterDataSource(dataSource.getDataSourceName());
        }
    }

    @Override
    public void dataSourceStatusChanged(final BaseDataSource dataSource,
                                        final DataSourceStatus oldStatus, final DataSourceStatus newStatus,
                                        final String message) {
    }

    // ====================   Data source sample listener implementation  ====================

    @Override
    public void startingSample(final BaseDataSource dataSource, final PollingPackage pollType) {
        // Each sample gets a new audit session; handleOData2 asserts that it is open, so OData
        // handling must run between this call and finishedSample.
        auditSession.createSession("Acquiring device");
    }

    @Override
    public void sampleSuccessful(final BaseDataSource baseDataSource, final PollingPackage aPackage) throws FrameworkException {
        // In MOID mode the originator ID registered under the data source ID is deleted first; if
        // that deletion throws, success is not written to the audit here.
        if (configuration.isMOID()) {
            handleMoidUpgrade();
        }
        auditSession.updateFinalStatus(AcquisitionServerSession.AuditType.SUCCESS, "Success");
    }

    /**
     * Asks the server to retire this data source's originators that are absent from the set the
     * package reported in this sample.
     */
    private void retireUnreportedOriginators(final PollingPackage aPackage) throws FrameworkException {
        if (!configuration.isRetireUnreportedOriginators()) {
            return;
        }

        // Retirement is skipped when the data source is stopped.
        if (aPackage.getDataSource().isStopped()) {
            return;
        }

        // The package must be a BaseFoundationPackage; any other PollingPackage makes this cast
        // throw ClassCastException.
        @SuppressWarnings("unchecked")
        final Set<Long> activeOriginatorIDs = ((BaseFoundationPackage) aPackage).getCurrentlyReportedOriginatorIds();
        // Remote and acquisition-unit errors are both rethrown as FrameworkException with the
        // cause kept.
        try {
            ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().retireUnreportedOriginators(activeOriginatorIDs, aPackage.getDataSource().getDataSourceID());
        } catch (final RemoteException e) {
            throw new FrameworkException(e.getMessage(), e);
        } catch (final AcquisitionUnitException e) {
            throw new FrameworkException(e.getMessage(), e);
        }
    }

    @Override
    public void finishedSample(final BaseDataSource dataSource, final PollingPackage aPackage, final BaseDataSource.PollStatus pollStatus) throws FrameworkException {
        // The result of closeSession gates retirement: if the session did not close successfully,
        // the server's originators are left untouched.
        final boolean success = auditSession.closeSession(aPackage);
        if (success) {
            retireUnreportedOriginators(aPackage);
        }
    }

    @Override
    public void canceledSample(final BaseDataSource dataSource, final PollingPackage aPackage) throws FrameworkException {
        auditSession.cancelSession();
    }

    @Override
    public void sampleFailed(final BaseDataSource dataSource, final PollingPackage aPackage, final DataSourceErrorException e) {
        auditSession.updateFinalStatus(e);
    }

    @Override
    public void sampleFailed(final BaseDataSource dataSource, final PollingPackage aPackage, final Throwable e) {
        // Unexpected throwables are logged and wrapped as an INTERNAL_ERROR that names the
        // package, so the audit records them like any data source error.
        logger.error(aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(), e);
        auditSession.updateFinalStatus(
                new DataSourceErrorException(
                        DataSourceErrorType.INTERNAL_ERROR, "Package "
                        + aPackage.getPackageName()
                        + " Failed with error:" + e.getMessage(), aPackage.getLogPrefix() + " - Unhandled exception: " + e.getMessage(), e));
    }

    // ====================   Originator ID provider implementation  ====================

    @Override
    public long getOriginatorID(final Long datasourceID, final String originatorKey, final String originatorName) throws FrameworkException {
        // Unboxes the ID, so a null datasourceID throws NullPointerException; this overload turns
        // off the duplicate data source check.
        return getOriginatorID(datasourceID.longValue(), originatorKey, originatorName, false);
    }

    @Override
    public long getOriginatorID(final long datasourceID, final String originatorKey, final String originatorName, final boolean performDuplicateDatasourceCheck) throws FrameworkException {
        try {
            return ServiceManager.getInstance().getCommunicationManager()
                    .getAcquisitionFacadeSession()
                    .getOriginatorID(datasourceID, originatorKey, originatorName, performDuplicateDatasourceCheck);
        } catch (final AcquisitionUnitException e) {
            throw new FrameworkException(
                    "Failed to get originator ID from server", e);
        }
    }

    @Override
    public void deleteOriginatorID(final Long originatorID, final String originatorKey)
            throws FrameworkException {
        if (logger.isDebugEnabled()) {
            logger.debug("deleteOriginatorID() called. Using originatorID: ["
                    + originatorID + "] Originator Key:[" + originatorKey
                    + "]");
        }
        // Remote and acquisition-unit failures are both wrapped, so callers see one exception
        // type.
        try {
            ServiceManager.getInstance().getCommunicationManager()
                    .getAcquisitionFacadeSession()
                    .deleteOriginatorID(originatorID, originatorKey);

        } catch (RemoteException | AcquisitionUnitException e) {
            throw new FrameworkException(
                    "Failed to delete originator ID from server", e);
        }
    }

    // ====================   Foundation capture result handler implementation  ====================


    @Override
    public void reportManageURL(final BaseDataSource dataSource, final String manageURL) {
        // Failures are logged and swallowed, so a failed manage URL update never fails the sample.
        try {
            ServiceManager.getInstance().getCommunicationManager()
                    .getAcquisitionFacadeSession()
                    .updateManageURL(dataSource.getDataSourceID(), manageURL);
        } catch (AcquisitionUnitException e) {
            logger.error(dataSource.getDataSourceName() + " - Failed to update originator audit", e);
        }
    }

    @Override
    public void handleOData2(final BaseFoundationPackage foundationPackage, final String originatorKey, final String originatorDisplayName,
                             final OData2Root odataRoot, final File odataFile, final OdataChangeStatus odataChangeStatus, final FoundationDataWrapper context, final boolean forceReport) throws FrameworkException {
        assert auditSession.isOpen();
        final BaseDataSource dataSource = foundationPackage.getDataSource();
        // Only Aqcuiring and StandBy go on; any other status returns before the report, the ID map
        // handling, the access-time update and performance reporting.
        if (dataSource.getStatus() != DataSourceStatus.Aqcuiring && dataSource.getStatus() != DataSourceStatus.StandBy) {
            logger.warn(dataSource.getDataSourceName() + " - Data source is not currently in Acquiring state (" + dataSource.getStatus() + "). Skipping server update.");
            return;
        }

        // Describing a single originator
        final long originatorID = odataRoot.getOriginator().getOriginatorID();

        // Length of the quiet period for dynamic changes. For example, 24 hours gives 24 * 60 * 60
        // * 1000 = 86,400,000 ms.
        final long maxIgnoreDynamicForMs = configuration.getIgnoreDynamicChangesForHours() * 60 * 60 * 1000;
        final long now = System.currentTimeMillis();
        final Long lastReportTimestamp = lastOdataReportTimeByOriginatorKey.get(originatorKey);
        // A report is due on the first call for this key or on a full change. A dynamic-only
        // change is due once the quiet period has passed, and any other status is not due on its
        // own. Example: with a 24 h period and a report 20 h ago, a dynamic change is suppressed
        // and the log says about 4 h remain; at 25 h it is reported.
        boolean reportToServer = lastReportTimestamp == null || odataChangeStatus == OdataChangeStatus.FULL_CHANGE;
        if (!reportToServer && odataChangeStatus == OdataChangeStatus.DYNAMIC_DATA_CHANGE_ONLY) {
            // Report a dynamic-only change once the ignore period since the last report has expired
            if (now - lastReportTimestamp > maxIgnoreDynamicForMs) {
                reportToServer = true;
            } else {
                logger.info("Not reporting dynamic odata change, will report in approximately "
                        + DurationFormatUtils.formatDurationHMS(maxIgnoreDynamicForMs - (now - lastReportTimestamp)));
            }
        }
        // Even without a due change, the report is sent when send-only-updates is off, when the
        // previous report for this originator failed, or when the caller forces it.
        if (reportToServer || !sendOnlyUpdates || failedOriginatorIds.contains(originatorID) || forceReport) {
            // Marks the ID as failed before streaming. If streaming throws, the removal below is
            // skipped and the mark forces a report on the next call.
            failedOriginatorIds.add(originatorID);
            // One retry is allowed, so there are at most two attempts before FrameworkException.
            final ServerIdMap idMap = streamReportToServer(dataSource.getDataSourceName(), originatorID, odataFile, 1);
            // A null map leaves the earlier cached map in place.
            if (idMap != null) {
                idMapCache.put(originatorKey, idMap);
            }
            failedOriginatorIds.remove(originatorID);
            // The timestamp was taken before the upload, so the quiet period counts from when
            // handling began.
            lastOdataReportTimeByOriginatorKey.put(originatorKey, now);
            if (logger.isDebugEnabled()) {
                logger.debug(dataSource.getDataSourceName() + " - Reported update to server");
            }
            if (originatorDisplayName != null) {
                auditSession.updateProgress("Sent " + originatorDisplayName + " data to server");
            }
        } else {
            logger.info(PackageContext.getLogPrefix() + " - Suppressing odata report to server.");
        }


        // The cached map is applied even when the report was suppressed, so the context resolves
        // server IDs from the latest map the server returned for this key.
        final ServerIdMap cachedIdMap = idMapCache.get(originatorKey);
        if (cachedIdMap != null && context != null) {
            context.setIdResolver(cachedIdMap);
            // The same map is also written into the recording sample for this originator.
            recordServerIdMap(foundationPackage, odataRoot, cachedIdMap);
        }
        try {
            // Runs on every call that passes the status check, whether reported or not; a failure
            // aborts before any performance data is reported.
            ServiceManager.getInstance().getCommunicationManager()
                    .getAcquisitionFacadeSession()
                    .updateOriginatorLastAccessTime(originatorID);
            if (logger.isDebugEnabled()) {
                logger.debug(dataSource.getDataSourceName() + " - Update to originator access time");
            }
        } catch (final AcquisitionUnitException e) {
            throw new FrameworkException(
                    "Cannot update originator last access time ("
                            + e.getMessage() + ")", e);
        }

        final PerformanceData performanceData = getPerformanceData(context);
        final ServerIdMap idMap = idMapCache.get(originatorKey);
        // Performance data is pushed from here only when there is data, a server ID map exists,
        // and the data source has no enabled performance package of its own.
        if (performanceData != null && !performanceData.isEmpty() && idMap != null && !dataSource.hasEnabledPerformancePackage()) {
            final ServerPerformanceUpdateListener listener = new ServerPerformanceUpdateListener();
            final long leaseTime = foundationPackage.getLeaseTimeForReport(-1L);
            final long serverTime = ServiceManager.getInstance().getCommunicationManager().getServerTime();
            // Iterates the sample sets returned by performanceData.clear(). Server time is fetched
            // once and shared by all sets, and the first reporting error stops the loop and is
            // rethrown.
            for (ServerSampleSet<?> sampleSet : performanceData.clear()) {
                try {
                    PerformanceSampleReporter.reportPerformance(dataSource, foundationPackage, listener, sampleSet, leaseTime, serverTime, idMap);
                } catch (final DataSourceErrorException e) {
                    throw new FrameworkException("Failed to report performance data from foundation: " + e.getMessage(), e);
                }
            }
            if (configuration.isRecording()) {
                // Flags the current recording sample with PERFORMANCE_DATA_REPORTED_KEY set to
                // "true".
                foundationPackage.getRecordingSession().getCurrentSample().getDescription().setProperty(PERFORMANCE_DATA_REPORTED_KEY, Boolean.TRUE.toString());
            }
        }
    }

    /**
     * A null context yields no performance data, which skips performance reporting.
     */
    private static PerformanceData getPerformanceData(final FoundationDataWrapper context) {
        return context == null ? null : context.getPerformanceData();
    }

    /**
     * Writes the ID map as a text output file of type serveridmap named by the originator ID. I/O
     * errors are logged and not rethrown, and closeQuietly also accepts a writer that was never
     * created.
     */
    private void recordServerIdMap(final BaseFoundationPackage foundationPackage, final Root odata, final ServerIdMap idMap) {
        final String customKey = Long.toString(odata.getOriginator().getOriginatorID());
        DSFileWriter writer = null;
        try {
            writer = foundationPackage.getRecordingSample().createTextualOutputFile(
                    foundationPackage.getConfiguration(), DataSourceOutputFileType.serveridmap, customKey, "txt");
            idMap.toRecording(writer);
        } catch (final IOException ex) {
            logger.error(foundationPackage.getLogPrefix() + " - failed to record ServerIdMap", ex);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    @Override
    public void recordingSessionDone(final BaseDataSource dataSource, final PollingPackage aPackage, final File recordingSession, final boolean shouldReport) throws FrameworkException {
        try {
            // The zip is sent under the acquisition unit name only when a file exists and
            // shouldReport is set; any exception, including runtime ones, becomes a
            // FrameworkException.
            if (recordingSession != null && shouldReport) {
                ServiceManager
                        .getInstance()
                        .getLogsManager()
                        .sendZipToServer(
                                ServiceManager
                                        .getInstance()
                                        .getAcquisitionUnitManager()
                                        .getAcquisitionUnitName(),
                                recordingSession);
            }
        } catch (final Exception e) {
            throw new FrameworkException(
                    "Failed to send ZIP file: " + e.getMessage(), e);
        }
    }


    /**
     * In MOID mode, delete the originator ID registered under the data source ID.
     */
    private void handleMoidUpgrade() throws FrameworkException {
        assert configuration.isMOID();
        if (logger.isDebugEnabled()) {
            logger.debug(configuration.getDataSourceName()
                    + " - handleMoidUpgrade() called - datasourceId: ["
                    + configuration.getDataSourceID() + "]");
        }
        // Passes the data source ID as the originator ID, with no originator key.
        deleteOriginatorID(configuration.getDataSourceID(), null);
    }

    /**
     * Makes one attempt plus up to maxRetries retries, with no delay and a warning logged between
     * attempts. With maxRetries 1, the first failure sets numRetries to 1, which is not above 1,
     * so it retries; the second failure sets it to 2, so the last exception is wrapped and thrown.
     */
    public static ServerIdMap streamReportToServer(final String dataSourceName, final long originatorID, final File odataDataFile, final int maxRetries) throws FrameworkException {
        int numRetries = 0;
        while (true) {
            final Exception lastException;
            try {
                return streamReportToServer(originatorID, odataDataFile);
            } catch (final Exception e) {
                lastException = e;
            } finally {
                numRetries++;
            }
            if (numRetries > maxRetries) {
                throw new FrameworkException("Cannot update server (" + lastException.getMessage() + ")", lastException);
            }
            logger.warn(dataSourceName + " - Failed to report data to server: " + lastException.getMessage() + ", retrying...");
        }
    }

    /**
     * Posts the OData file to the originator's update endpoint and parses the response body into a
     * ServerIdMap.
     */
    private static ServerIdMap streamReportToServer(final long originatorID, final File odataDataFile) throws FrameworkException  {
        if (logger.isDebugEnabled()) {
            logger.debug("Reporting odata for the originatorID " + originatorID);
        }
        final long startTimeNs = System.nanoTime();
        ServerIdMap result = null;
        InputStream responseStream = null;
        CloseableHttpResponse closeableHttpResponse = null;
        try {
            final String codebase = System.getProperty("codebase");
            // A missing codebase fails at once, before any file or network access.
            if (codebase == null) {
                throw new FrameworkException("'codebase' system attribute is missing from configuration");
            }
            final String targetURLString = OriginatorUpdateClientUtils.createURL(codebase, Schema.SANSCREEN, String.valueOf(originatorID));
            // The full URL starts with the codebase, so removing that prefix leaves only the path
            // that executeHttpPost receives.
            final String uriPart = targetURLString.substring(codebase.length(), targetURLString.length());
            if (logger.isDebugEnabled()) {
                logger.debug("Generated URI string for the posting the data is  " + uriPart);
            }
            // The file stream is closed by try-with-resources; the HTTP response is closed in
            // finally, even when parsing fails.
            try (final InputStream in = new FileInputStream(odataDataFile)) {
                closeableHttpResponse = ServiceManager.getInstance().getCommunicationManager().executeHttpPost(uriPart, Collections.emptyMap(), in, true);
                Utilities.isHttpResponseSuccessful(uriPart, closeableHttpResponse);
                responseStream = Utilities.extractResponseStream(closeableHttpResponse);
                result = ServerIdMap.parse(responseStream);
            }
        } catch (FrameworkException ex) {
            throw ex;
        } catch (Exception e) {
            throw new FrameworkException("Error streaming report to server: " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(closeableHttpResponse);
        }
        if (logger.isInfoEnabled()) {
            // Timing is logged only after a successful post; the prefix is empty when no package
            // context is set.
            final String logPrefix = PackageContext.getPackage() == null ? "" : PackageContext.getLogPrefix();
            final long reportTimeMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNs);
            logger.info(logPrefix + " - Finished sending report to server (" + reportTimeMs + " ms)");
        }
        return result;
    }
}
