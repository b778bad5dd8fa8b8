/*
 * Connects foundation-based data source packages to the acquisition server. It follows data source
 * and sample lifecycle events to open, update and close an audit session, and it reports each
 * originator's odata file to the server, deciding when a report can be suppressed. A sample runs
 * in this order: startingSample opens the audit session, then handleOData2 is called, then
 * sampleSuccessful or sampleFailed, then finishedSample closes the session and may retire
 * originators that were not reported. Each report returns a ServerIdMap, which is cached per
 * originator key and later passed to the data context and to performance sample reporting. Reports
 * go through the shared ingest or monolith clients when the ingest client class is on the
 * classpath, and otherwise through an HTTP post; the monolith and HTTP paths retry once.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.soltevo.ci.sharedclients.collector.v1.util.FeatureFlagCache;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.monolith.MonolithApiSupplier;
import com.soltevo.ci.sharedlibs.http.RequestException;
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
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * a listener for classes that are based on the Foundation classes
 */
public class FoundationListener implements FoundationUpdateHandler, DataSourceSampleListener, OriginatorProvider, DataSourceLifeCycleListener {
	private static final Logger logger = LogManager.getLogger();

	public static final String ASYNC_ODATA_INGESTION_FEATURE = "ASYNC_ODATA_INGESTION";

	private final FoundationConfiguration<?> configuration;

	private final AuditSession auditSession;

	/**
	 * send only updates to the server
	 */
	private final boolean sendOnlyUpdates;

	/**
	 * Holds originator IDs whose last report attempt did not complete. handleOData2 adds the ID
	 * before sending and removes it only after success, so an exception leaves it here and forces
	 * a send on the next call.
	 */
	private final Set<Long> failedOriginatorIds = new HashSet<>();

	/**
	 * Holds the wall-clock millis of the last successful report for each originator key. A missing
	 * entry means the next report is always sent.
	 */
	private final Map<String, Long> lastOdataReportTimeByOriginatorKey = new HashMap<>();

	/**
	 * Holds the latest non-null ID map for each originator key. A suppressed or null-returning
	 * report still resolves IDs with the previous map.
	 */
	private final Map<String, ServerIdMap> idMapCache = new HashMap<>();

	/**
	 * Fixed once in the constructor. It picks streamReportToCi over streamReportToServer for every
	 * report from this listener.
	 */
	private final boolean auSupportsAsyncOdata;

	public FoundationListener(FoundationConfiguration<?> configuration) {
		this.configuration = configuration;
		// Defaults to true when the property is absent. Any value other than "true", ignoring
		// case, turns off suppression, so every odata report is sent.
		this.sendOnlyUpdates = ServiceManager.getInstance().getProperty("SEND_ONLY_UPDATES", Boolean.TRUE.toString()).equalsIgnoreCase(Boolean.TRUE.toString());
		this.auditSession = new AuditSession((PackageConfiguration) configuration);
		boolean exists;
		try {
			// Checks only whether the ingest client class can be loaded, to tell whether the newer
			// client libraries are on the classpath.
			Class.forName("com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApi");
			exists = true;
		}
		catch (ClassNotFoundException e) {
			exists = false;
			logger.warn("AU version outdated, disabling async odata reporting");
		}
		auSupportsAsyncOdata = exists;
	}

	@Override
	public void dataSourceStarting(BaseDataSource dataSource) {
		// Trap registration happens only when traps are enabled. It pairs with the unregistration
		// in dataSourceStopping.
		if (this.configuration.isTrapsEnabled()) {
			ServiceManager.getInstance().getTrapManager().registerPackageForTraps(this.configuration.getIP(), dataSource.getDataSourceName(), "foundation");
		}
	}

	@Override
	public void dataSourceStopping(BaseDataSource dataSource) {
		if (this.configuration.isTrapsEnabled()) {
			ServiceManager.getInstance().getTrapManager().unregisterDataSource(dataSource.getDataSourceName());
		}
	}

	@Override
	public void dataSourceStatusChanged(BaseDataSource dataSource, DataSourceStatus oldStatus, DataSourceStatus newStatus, String statusMessage){
		//don't care
	}

	@Override
	public void startingSample(BaseDataSource dataSource, PollingPackage pollType) {
		// Opens the audit session that handleOData2 asserts is open and that finishedSample later
		// closes.
		this.auditSession.createSession("Acquiring device");
	}

	@Override
	public void sampleSuccessful(BaseDataSource dataSource, PollingPackage pollType) throws FrameworkException {
		if (this.configuration.isMOID())
			handleMoidUpgrade();
		this.auditSession.updateFinalStatus(AcquisitionServerSession.AuditType.SUCCESS, "Success");
	}

	/**
	 * Retires server-side originators that this sample did not report. It runs only when the
	 * option is on and the data source has not been stopped. The package must be a
	 * BaseFoundationPackage, or the cast fails.
	 */
	private void retireUnreportedOriginators(PollingPackage<?> pollingPackage) throws FrameworkException {
		if (this.configuration.isRetireUnreportedOriginators() && !pollingPackage.getDataSource().isStopped()) {
			Set<Long> activeOriginatorIDs = ((BaseFoundationPackage) pollingPackage).getCurrentlyReportedOriginatorIds();

			try {
				ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().retireUnreportedOriginators(activeOriginatorIDs,
						pollingPackage.getDataSource().getDataSourceID());
			} catch (RemoteException e) {
				throw new FrameworkException(e.getMessage(), e);
			} catch (AcquisitionUnitException e) {
				throw new FrameworkException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void finishedSample(BaseDataSource dataSource, PollingPackage pollingPackage, BaseDataSource.PollStatus pollStatus) throws FrameworkException {
		// Originators are retired only when the audit session closes successfully, so a failed
		// sample never retires anything.
		boolean success = this.auditSession.closeSession(pollingPackage);
		if (success) {
			this.retireUnreportedOriginators(pollingPackage);
		}
	}

	@Override
	public void canceledSample(BaseDataSource dataSource, PollingPackage pollingPackage){
		this.auditSession.cancelSession();
	}

	@Override
	public void sampleFailed(BaseDataSource dataSource, PollingPackage pollingPackage, DataSourceErrorException fsEx) {
		this.auditSession.updateFinalStatus(fsEx);
	}

	@Override
	public void sampleFailed(BaseDataSource dataSource, PollingPackage pollingPackage, Throwable fsEx) {
		logger.error(pollingPackage.getLogPrefix() + " - Unhandled exception: " + fsEx.getMessage(), fsEx);
		// Wraps an unexpected throwable as an INTERNAL_ERROR so the audit session still records a
		// final status.
		this.auditSession.updateFinalStatus(new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Package " + pollingPackage.getPackageName()
						+ " Failed with error:" + fsEx.getMessage(), pollingPackage.getLogPrefix() + " - Unhandled exception: " + fsEx.getMessage(), fsEx));
	}

	@Override
	public long getOriginatorID(Long dataSourceID, String originatorKey, String originatorDisplayName) throws FrameworkException {
		// Delegates with the duplicate data source check turned off.
		return this.getOriginatorID(dataSourceID, originatorKey, originatorDisplayName, false);
	}

	@Override
	public long getOriginatorID(long dataSourceID, String originatorKey, String originatorDisplayName, boolean performDuplicateDatasourceCheck) throws FrameworkException
	{
		try
		{
			return ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().getOriginatorID(dataSourceID, originatorKey, originatorDisplayName,
					performDuplicateDatasourceCheck);
		}
		catch (AcquisitionUnitException e)
		{
			throw new FrameworkException("Failed to get originator ID from server", e);
		}
	}

	@Override
	public void deleteOriginatorID(Long originatorID, String originatorKey) throws FrameworkException {

		if (logger.isDebugEnabled())
		{
			logger.debug("deleteOriginatorID() called. Using originatorID: [" + originatorID + "] Originator Key:[" + originatorKey + "]");
		}

		try
		{
			ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().deleteOriginatorID(originatorID, originatorKey);
		}
		catch (RemoteException | AcquisitionUnitException e)
		{
			throw new FrameworkException("Failed to delete originator ID from server", e);
		}
	}

	@Override
	public void reportManageURL(BaseDataSource dataSource, String url)
	{
		try
		{
			ServiceManager.getInstance().getCommunicationManager().getAcquisitionFacadeSession().updateManageURL(dataSource.getDataSourceID(), url);
		}
		catch (AcquisitionUnitException e)
		{
			logger.error(dataSource.getDataSourceName() + " - Failed to update originator audit", e);
		}
	}

	@Override
	public void handleOData2(BaseFoundationPackage<?, ?> foundationPackage, String originatorKey, String originatorDisplayName,
			OData2Root odata, File odataFile, OdataChangeStatus odataChange, FoundationDataWrapper<?> context, boolean forceUpdateReport) throws FrameworkException
	{
		// The assert runs only when assertions are enabled. Without it, a missing startingSample
		// would go undetected here.
		assert this.auditSession.isOpen();

		BaseDataSource dataSource = foundationPackage.getDataSource();

		// Server updates are skipped in every state except acquiring and standby. No report is
		// sent, the access time is not updated, and no ID map is applied.
		if (dataSource.getStatus() != DataSourceStatus.Aqcuiring && dataSource.getStatus() != DataSourceStatus.StandBy) {
			logger.warn(dataSource.getDataSourceName() + " - Data source is not currently in Acquiring state (" + dataSource.getStatus() + "). Skipping server update.");
			return;
		}

		long originatorID = odata.getOriginator().getOriginatorID();

		/*
		 * report to server if:
		 *
		 * - this is the first time reporting odata for this originator
		 * - the odata change is a full change
		 * - the odata change is dynamic only and the last report is older
		 *     than the configured ignore interval
		 */
		long changeIgnoreIntervalMs = this.configuration.getIgnoreDynamicChangesForHours() * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		Long lastOdataReportTime = this.lastOdataReportTimeByOriginatorKey.get(originatorKey);

		boolean shouldSend = (lastOdataReportTime == null || odataChange == OdataChangeStatus.FULL_CHANGE);
		if (!shouldSend && odataChange == OdataChangeStatus.DYNAMIC_DATA_CHANGE_ONLY) {
			// Example: with 6 ignore hours the interval is 21,600,000 ms. A report last sent 7
			// hours ago (25,200,000 ms) is sent again. One sent 2 hours ago is held, and the log
			// says about 4 hours remain. Change statuses other than full and dynamic-only leave
			// shouldSend false.
			if (now - lastOdataReportTime > changeIgnoreIntervalMs)
				shouldSend = true;
			else {
				logger.info("Not reporting dynamic odata change, will report in approximately " +
							DurationFormatUtils.formatDurationHMS(changeIgnoreIntervalMs - (now - lastOdataReportTime)));
			}
		}

		// Suppression can be overridden in three ways: turning off send-only-updates, a previous
		// failed attempt for this originator, or forceUpdateReport.
		if (shouldSend || !this.sendOnlyUpdates || this.failedOriginatorIds.contains(originatorID) || forceUpdateReport) {
			// The ID is marked failed before sending. If either report path throws, the remove
			// below never runs.
			this.failedOriginatorIds.add(originatorID);

			ServerIdMap idMap;
			if (auSupportsAsyncOdata) {
				idMap = streamReportToCi(dataSource.getDataSourceName(), originatorID, odataFile);
			}
			else {
				idMap = streamReportToServer(dataSource.getDataSourceName(), originatorID, odataFile);
			}
			// A null map leaves the cached one in place and does not clear it.
			if (idMap != null) {
				this.idMapCache.put(originatorKey, idMap);
			}

			this.failedOriginatorIds.remove(originatorID);
			this.lastOdataReportTimeByOriginatorKey.put(originatorKey, now);

			logger.debug("{} - Reported update to server", dataSource.getDataSourceName());

			if (originatorDisplayName != null)
				this.auditSession.updateProgress("Sent " + originatorDisplayName + " data to server");
		}
		else {
			logger.info("{} - Suppressing odata report to server.", PackageContext.getLogPrefix());
		}

		// Reads from the cache, so a report suppressed in this call still gets the map from the
		// last successful report.
		ServerIdMap idMap = this.idMapCache.get(originatorKey);
		if (idMap != null && context != null) {
			context.setIdResolver(idMap);
			recordServerIdMap(foundationPackage, odata, idMap);
		}

		// The access time is updated whether or not the report was sent. A failure here aborts the
		// rest, including performance reporting.
		try {
			ServiceManager.getInstance()
					.getCommunicationManager()
					.getAcquisitionFacadeSession()
					.updateOriginatorLastAccessTime(originatorID);
			if (logger.isDebugEnabled()) {
				logger.debug("{} - Update to originator access time", dataSource.getDataSourceName());
			}
		}
		catch (AcquisitionUnitException e) {
			throw new FrameworkException("Cannot update originator last access time (" + e.getMessage() + ")", e);
		}

		PerformanceData performanceData = getPerformanceData(context);
		idMap = this.idMapCache.get(originatorKey);

		//only report if we have performance data, resolved originators, and no dedicated performance DS
		if (performanceData != null && !performanceData.isEmpty() && idMap != null && !dataSource.hasEnabledPerformancePackage()) {
			// Performance samples are reported here only when data and an ID map exist and no
			// dedicated performance package is enabled. Any sample set that fails stops the loop
			// with a FrameworkException.
			ServerPerformanceUpdateListener performanceListener = new ServerPerformanceUpdateListener();

			long leaseTime = foundationPackage.getLeaseTimeForReport(-1);
			long serverTime = ServiceManager.getInstance().getCommunicationManager().getServerTime();

			for (ServerSampleSet<?> sampleSet: performanceData.clear()) {
				try
				{
					PerformanceSampleReporter.reportPerformance(dataSource, foundationPackage, performanceListener, sampleSet, leaseTime, serverTime, idMap);
				}
				catch (DataSourceErrorException e)
				{
					throw new FrameworkException("Failed to report performance data from foundation: " + e.getMessage(), e);
				}
			}

			// Marks the current recording sample so the recording shows that performance data went
			// out with this report.
			if (this.configuration.isRecording()) {
				foundationPackage.getRecordingSession().getCurrentSample().getDescription().setProperty(FoundationUpdateHandler.PERFORMANCE_DATA_REPORTED_KEY, Boolean.TRUE.toString());
			}
		}
	}

	private static PerformanceData getPerformanceData(FoundationDataWrapper<?> context) {
		return context == null? null: context.getPerformanceData();
	}

	/**
	 * Writes the ID map to a recording text file keyed by the originator ID. IO errors are only
	 * logged, so reporting continues.
	 */
	private void recordServerIdMap(BaseFoundationPackage<?, ?> foundationPackage, Root odata, ServerIdMap idMap) {
		String customKey = Long.toString(odata.getOriginator().getOriginatorID());

		try (DSFileWriter w = foundationPackage.getRecordingSample().createTextualOutputFile(foundationPackage.getConfiguration(), DataSourceOutputFileType.serveridmap, customKey, "txt")) {
			idMap.toRecording(w);
		}
		catch (IOException ex) {
			logger.error(foundationPackage.getLogPrefix() + " - failed to record ServerIdMap", ex);
		}
	}

	@Override
	public void recordingSessionDone(BaseDataSource dataSource, PollingPackage pollingPackage, File zipFile, boolean uploadToServer) throws FrameworkException {
		try {
			// Uploads only when a zip exists and upload was requested. Any failure, including a
			// runtime one, becomes a FrameworkException.
			if (zipFile != null && uploadToServer) {
				ServiceManager.getInstance().getLogsManager()
				.sendZipToServer(ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnitName(), zipFile);
			}
		}
		catch (Exception e) {
			throw new FrameworkException("Failed to send ZIP file: " + e.getMessage(), e);
		}
	}

	private void handleMoidUpgrade() throws FrameworkException {
		assert this.configuration.isMOID();

		if (logger.isDebugEnabled()) {
			logger.debug(this.configuration.getDataSourceName() + " - handleMoidUpgrade() called - datasourceId: [" + this.configuration.getDataSourceID() + "]");
		}

		// Passes the data source ID as the originator ID, with a null originator key.
		this.deleteOriginatorID(this.configuration.getDataSourceID(), null);
	}

	/**
	 * The feature flag is read on every call, so switching it changes the route on the next report
	 * without a restart. Durations under 30 s are logged in ms and longer ones in whole seconds
	 * (truncated), for example 45,900 ms logs as 45.
	 */
	public static ServerIdMap streamReportToCi(String packageName, long originatorId, File odataDataFile) throws FrameworkException {
		long requestStartNs = System.nanoTime();
		ServerIdMap idMap;
		try {
			boolean asyncOdataEnabled = FeatureFlagCache.isEnabled(ASYNC_ODATA_INGESTION_FEATURE);
			if (asyncOdataEnabled) {
				logger.info("Async odata reporting enabled");
				idMap = streamReportToIngestService(originatorId, odataDataFile);
			}
			else {
				logger.info("Async odata reporting disabled");
				idMap = streamReportToMonolith(packageName, originatorId, odataDataFile);
			}
		}
		catch (RequestException ex) {
			throw new FrameworkException("Failed to send odata: " + ex.getMessage(), ex);
		}
		long elapsedNs = System.nanoTime() - requestStartNs;
		if (elapsedNs < TimeUnit.SECONDS.toNanos(30)) {
			logger.info("Processed odata report in {} ms", TimeUnit.NANOSECONDS.toMillis(elapsedNs));
		}
		else {
			logger.info("Processed odata report in {} seconds", TimeUnit.NANOSECONDS.toSeconds(elapsedNs));
		}
		return idMap;
	}

	/**
	 * maxRetries of 1 means two attempts. On the first failure numRetries becomes 1, which is not
	 * above 1, so the error is logged and the call retried. On the second failure numRetries
	 * becomes 2 and the exception is rethrown.
	 */
	private static ServerIdMap streamReportToMonolith(String packageName, long originatorId, File odataDataFile) throws RequestException {
		int maxRetries = 1;
		int numRetries = 0;
		while (true) {
			try {
				return streamReportToMonolith(originatorId, odataDataFile);
			}
			catch (RequestException ex) {
				numRetries += 1;
				if (numRetries > maxRetries) {
					throw ex;
				}

				String message = packageName + " - Failed to report data to server: " + ex.getMessage() + ", retrying...";
				logger.warn(message, ex);
			}
		}
	}

	/**
	 * A parse failure is turned into a RequestException, so the retry wrapper above retries bad
	 * responses as well as request errors.
	 */
	private static ServerIdMap streamReportToMonolith(long originatorId, File odataDataFile) throws RequestException {
		List<String> idMapLines = MonolithApiSupplier.get().processOdataFile(
				originatorId, odataDataFile.toPath());
		try {
			return ServerIdMap.parse(idMapLines);
		}
		catch (IOException e) {
			throw RequestException.builder().message("Error parsing ID map: " + e.getMessage()).cause(e).build();
		}
	}

	/**
	 * This route has no retry wrapper, so its first RequestException reaches streamReportToCi.
	 */
	private static ServerIdMap streamReportToIngestService(long originatorId, File odataDataFile) throws RequestException {
		ApiIdMapResponse response = OdataProcessorApiSupplier.get().processOdata(
				originatorId, odataDataFile.toPath());

		return IdMapConverter.convert(response);
	}

	/**
	 * Same retry rule as the monolith wrapper: one retry, two attempts in total, with the second
	 * failure rethrown.
	 */
	private static ServerIdMap streamReportToServer(String packageName, long originatorID, File odataDataFile) throws FrameworkException {
		int maxRetries = 1;
		int numRetries = 0;
		while (true) {
			try {
				return streamReportToServer(originatorID, odataDataFile);
			}
			catch (FrameworkException ex) {
				numRetries += 1;
				if (numRetries > maxRetries) {
					throw ex;
				}

				String message = packageName + " - Failed to report data to server: " + ex.getMessage() + ", retrying...";
				logger.warn(message, ex);
			}
		}
	}

	/**
	 * Streams the odata file as the POST body to an originator-specific path and parses the
	 * response body into an ID map.
	 */
	private static ServerIdMap streamReportToServer(long originatorID, File odataDataFile) throws FrameworkException {
		logger.debug("Reporting odata for originator {}", originatorID);

		long requestStartNs = System.nanoTime();
		ServerIdMap result;

		try
		{
			final String path = "/compose/originatorUpdate/SANSCREEN/" + originatorID;
			logger.debug("Posting odata to path {}", path);

			try (InputStream in = new FileInputStream(odataDataFile)) {
				CloseableHttpResponse response = null;

				try
				{
					response = ServiceManager.getInstance().getCommunicationManager().executeHttpPost(path, Collections.emptyMap(), in, true);
					Utilities.isHttpResponseSuccessful(path, response);

					try (InputStream responseDataStream = Utilities.extractResponseStream(response)) {
						result = ServerIdMap.parse(responseDataStream);
					}
				}
				finally
				{
					// The response is released in finally, so the connection is freed whether
					// parsing succeeds or fails.
					HttpClientUtils.closeQuietly(response);
				}
			}
		}
		catch (FrameworkException ex) {
			// FrameworkExceptions pass through unchanged. Every other exception is wrapped so the
			// retry wrapper can catch it.
			throw ex;
		}
		catch (Exception ex) {
			throw new FrameworkException("Error streaming report to server: " + ex.getMessage(), ex);
		}

		if (logger.isInfoEnabled()) {
			// The prefix is empty when no package is bound to the current context, for example
			// when called outside a package run.
			String logPrefix = PackageContext.getPackage() == null? "": PackageContext.getLogPrefix();
			long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - requestStartNs);
			logger.info(logPrefix + " - Finished sending report to server (" +
					elapsedMs + " ms)");
		}
		return result;
	}
}
