/*
 * Runs performance collection for an ONTAP cluster on a fixed cadence of polls, where only every
 * reportEvery-th poll (or a forced acquisition) is a "macro" poll. Macro polls gather cluster
 * counters over ZAPI, turn them into per-entity samples with the metrics saved from the previous
 * macro poll as the delta baseline, and report each entity type separately. Every poll may also
 * drive optional analytics and EMS sub-packages, whose failures are mostly logged rather than
 * raised. Errors from a macro poll are collected into one aggregate and thrown only after the
 * sub-packages have run.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.TimeoutUtils;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterMetricsBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapEmsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapAggrSavingsFromVolsTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapAggregateTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapClusterTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapDiskTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapEthTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapLifTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapLunTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapMetricsContext;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapNodeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapPerfTransformerBase;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapQtreeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapSvmTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapVolumeQosTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapVolumeQosWaitTimeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapVolumeTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.recordings.MultiSampleRecordingSession;
import com.seldania.sanscreen.acquisition.integration.datasource.ProductionDatalakeReportListener;
import com.seldania.sanscreen.acquisition.integration.datasource.ProductionLogIngestionReportListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.integration.AnalyticsRecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class NetAppOntapPerformancePackage
		extends StandardStoragePerformancePackage<NetAppOntapPerformanceConfiguration, Storage.StorageKey, NetAppOntapFoundationSummaryData> {
	private static final Logger LOG = Logger.getLogger(NetAppOntapPerformancePackage.class);

	/**
	 * User-facing message that replaces an analytics failure whose log message contains
	 * DATALAKE_ERROR_IS_BAD_GATEWAY; it is raised as a CONFIGURATION error.
	 */
	public static final String DATALAKE_TENANT_DISABLED_IN_SERVER = "Your Cloud Insights account has not been enabled for advanced counter data. Please contact support to enable this feature.";

	/**
	 * Substring matched against the analytics exception's log message in doDatalakeIntegration.
	 */
	public static final String DATALAKE_ERROR_IS_BAD_GATEWAY = "502 error is Bad Gateway";

	/**
	 * Cluster metrics from the last macro poll, used as the baseline for deltas. It is null until
	 * the first macro poll seeds it from the foundation summary.
	 */
	private ZapiCluster previousMetrics;
	/**
	 * The same map instance is handed to every OntapMetricsContext, so its entries carry over from
	 * one macro poll to the next.
	 */
	private final Map<String, Double> previousNodeOptimalUtilizations = new HashMap<String, Double>();

	/* Common entity type strings describing the reported performance samples */
	static final String STORAGE = "storage";
	/**
	 * These labels are also appended to the cluster UUID to key errors in reportPerformance, for
	 * example "<uuid>:disk".
	 */
	static final String DISK = "disk";
	static final String STORAGE_POOL = "storage pool";
	static final String INT_VOL = "internal volume";
	static final String QTREE = "qtree";
	static final String VOLUME = "volume";
	static final String NODE = "storage node";
	static final String SVM = "storage virtual machine";

	/**
	 * Null unless analytics is enabled and at least one analytics feature is on; every use is
	 * guarded by a null check or by the enabled flag.
	 */
	private final OntapAnalyticsPackage analyticsPackage;
	private final OntapEmsPackage emsPackage;

	/**
	 * Counts completed polls and drives isMacroPoll. It is incremented in a finally block, so a
	 * failing poll still advances the cadence.
	 */
	private long pollCount = 0;

	/**
	 * Builds the analytics and EMS sub-packages. Production runs use report listeners, and
	 * simulations route payloads to the recording simulation.
	 */
	public NetAppOntapPerformancePackage(final BaseDataSource dataSource, final NetAppOntapPerformanceConfiguration configuration,
			final DataSourceSampleListener dataSourceSampleListener, final PerformanceUpdateListener performanceUpdateListener,
			final ClockSynchronizer clockSynchronizer) {
		super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);

		// Applies the configuration's untrusted-rate filtering flag through a static call on the
		// transformer base, before any transform runs.
		OntapPerfTransformerBase.filterUntrustedRates(configuration.isFilterUntrestedRates());

		if (configuration.isOntapAnalyticsEnabled() || configuration.isOntapEmsEnabled()) {
			LOG.info(NetAppOntapDataSource.buildLogMessage(this,
					String.format("performance micro poll every %s seconds, macro poll every %d micro polls (%d s).",
							configuration.getMicroPollSeconds(), configuration.getReportEvery(), configuration.getMacroPollSeconds())));
		}

		final OntapAnalyticsConfiguration integrationConfig;

		// Both the master flag and anyEnabled() must hold; otherwise analyticsPackage stays null.
		if (configuration.isOntapAnalyticsEnabled() && configuration.getAnalyticsConfiguration().anyEnabled()) {
			integrationConfig = configuration.getAnalyticsConfiguration();
			// The simulation session is copied onto the analytics configuration so the sub-package
			// sees the same session as this package.
			integrationConfig.setSimulationSession(configuration.getSimulationSession());

			if (!isSimulating()) {
				// One listener instance serves as both listener arguments of the analytics
				// package.
				final ProductionDatalakeReportListener reportListener = new ProductionDatalakeReportListener();
				analyticsPackage = new OntapAnalyticsPackage(dataSource, configuration, integrationConfig, reportListener, reportListener,
						getMultiSampleRecordingSession(), "analytics");
			} else {
				// The cast requires the sample listener to be a RecordingSimulatorListener
				// whenever isSimulating() is true; any other type throws ClassCastException here.
				final AnalyticsRecordingSimulatorListener analyticsListener = new AnalyticsRecordingSimulatorListener(
						((RecordingSimulatorListener) dataSourceSampleListener).getSimulation(), configuration.getSimulationSession());
				analyticsPackage = new OntapAnalyticsPackage(dataSource, configuration, integrationConfig, dataSourceSampleListener,
						analyticsListener, getMultiSampleRecordingSession(), "analytics");
			}
		} else {
			analyticsPackage = null;
		}

		if (configuration.isOntapEmsEnabled()) {
			final OntapEmsConfiguration emsConfig = configuration.getEmsConfiguration();
			// As with analytics, the EMS configuration receives the package's simulation session
			// before the sub-package is built.
			emsConfig.setSimulationSession(configuration.getSimulationSession());
			if (!isSimulating()) {
				ProductionLogIngestionReportListener logIngestionReportListener = new ProductionLogIngestionReportListener();

				emsPackage = new OntapEmsPackage(dataSource, emsConfig, logIngestionReportListener, logIngestionReportListener,
						getMultiSampleRecordingSession());
			} else {
				// When simulating, the EMS payloads go to the replay as the analytics payloads do.
				final AnalyticsRecordingSimulatorListener emsListener = new AnalyticsRecordingSimulatorListener(
						((RecordingSimulatorListener) dataSourceSampleListener).getSimulation(), configuration.getSimulationSession());
				emsPackage = new OntapEmsPackage(dataSource, emsConfig, emsListener, emsListener, getMultiSampleRecordingSession());
			}
		} else {
			emsPackage = null;
		}
	}

	private MultiSampleRecordingSession getMultiSampleRecordingSession() {
		// The cast requires the base class's recording session to be a
		// MultiSampleRecordingSession.
		return (MultiSampleRecordingSession) getRecordingSession();
	}

	@Override
	protected void doStart() {
		// This package has no start logic of its own and only starts the sub-packages that were
		// built.
		if (analyticsPackage != null) {
			analyticsPackage.doStart();
		}
		if (emsPackage != null) {
			emsPackage.doStart();
		}
	}

	@Override
	protected void doStop() {
		// Stops the same sub-packages that doStart started, skipping those left null.
		if (analyticsPackage != null) {
			analyticsPackage.doStop();
		}
		if (emsPackage != null) {
			emsPackage.doStop();
		}
	}

	/**
	 * Micro polls report no array samples, so up to reportEvery consecutive empty samples are
	 * tolerated before the framework treats it as a problem.
	 */
	@Override
	protected int getNumberOfAllowedConsecutiveEmptySamples() {
		return configuration.getReportEvery();
	}

	@Override
	protected void doArrayPerformance(final BaseDataSource dataSource, final TimeoutTracker tracker)
			throws FrameworkException, DataSourceErrorException {
		// Bounds the whole poll, including the analytics and EMS work, by the configured lease
		// time in milliseconds.
		TimeoutUtils.runWithTimeout(tt -> doArrayPerformanceLogic(tt), tracker,
				getConfiguration().getLeaseTimeMillis(), TimeUnit.MILLISECONDS);
	}

	protected void doArrayPerformanceLogic(final TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
		try {
			// One server timestamp is taken per poll and shared by the array samples, EMS and
			// analytics, so all of them line up on the same time.
			final long ciTsMs = getCurrentServerTimeMillis();
			LOG.info(String.format("pollCount: %d, microPoll: %d, reportEvery: %d, isMacroPoll: %b", pollCount,
					configuration.getMicroPollSeconds(),
					configuration.getReportEvery(), isMacroPoll()));

			// On micro polls perfErrors stays null and no cluster counters are collected.
			AggregatedDataSourceErrorsException perfErrors = isMacroPoll() ? doTradArrayPerformance(ciTsMs, tracker) : null;

			// EMS and analytics run on every poll, micro or macro, and EMS runs before analytics.
			if (configuration.isOntapEmsEnabled()) {
				doOntapEmsIntegration(ciTsMs, tracker);
			}

			if (configuration.isOntapAnalyticsEnabled()) {
				doDatalakeIntegration(ciTsMs, tracker);
			}

			// isMacroPoll gives the same answer as before because pollCount only changes in the
			// finally block. Throwing here, after the sub-packages, keeps array errors from
			// skipping EMS and analytics.
			if (isMacroPoll()) {
				ZapiClient.throwAggregateErrors(this, perfErrors, "storageperformance");
			}
		} finally {
			// This runs even when the poll throws, so a failure cannot stall the macro cadence.
			pollCount++;
		}
	}

	/**
	 * Collects cluster metrics and runs the transformers in dependency order, reporting each
	 * entity type as soon as it is built. It returns the aggregated errors instead of throwing, so
	 * partial results still get reported.
	 */
	protected AggregatedDataSourceErrorsException doTradArrayPerformance(final long ciTsMs, final TimeoutTracker tracker)
			throws DataSourceErrorException {
		// With no lease time configured, 1.5 times the poll time is used instead; for example, a
		// 300000 ms poll time gives a 450000 ms lease.
		final ReportContext reportContext = new ReportContext(ciTsMs,
				configuration.getLeaseTimeMillis() == null
						? (long) (configuration.getPollTimeMillis() * 1.5)
						: configuration.getLeaseTimeMillis(),
				getFoundationDataProcessor().synchronizeAndGetSingleContext());

		final NetAppOntapFoundationSummaryData foundationSummary = reportContext.performanceContext.getFoundationSummaryData();
		final NetAppOntapFoundationConfiguration foundationConfig = (NetAppOntapFoundationConfiguration) configuration
				.getFoundationConfiguration();

		// On the first macro poll, the baseline is built from the foundation summary's cluster, so
		// deltas can be computed immediately.
		previousMetrics = initPreviousFromFoundation(reportContext, previousMetrics);
		final ZapiClusterRoot clusterRoot = new ZapiClusterRoot("storageperformance");
		final AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
		// This placeholder cluster, keyed by the foundation cluster UUID, is replaced by
		// clusterRoot.getCluster() once collection finishes.
		ZapiCluster currentMetrics = clusterRoot.createAndAddCluster(foundationSummary.getClusterUuid());

		final String clusterVersion = foundationSummary.getClusterVersion();
		currentMetrics.setVersion(clusterVersion);

		try {
			// collect all of the data...
			ClusterMetricsBuilder.collect(this, clusterRoot, foundationConfig, foundationSummary,
					configuration);

			// refresh references after collect
			currentMetrics = clusterRoot.getCluster();

			// report all model errors
			reportModelData(clusterRoot, tracker, configuration.getModelTimeoutMin(),
					TimeUnit.MINUTES);

			//// First generate disk and pool metrics

			final OntapMetricsContext metricsContext = new OntapMetricsContext(this, currentMetrics, previousMetrics, foundationSummary,
					previousNodeOptimalUtilizations, ciTsMs, foundationConfig.isSimConvertedLegacy(), false);

			// Disk samples are built first because the storage pool transform aggregates them.
			OntapDiskTransformer.transformToDiskPerf(metricsContext);
			reportPerformance(DISK, metricsContext.diskSamples, reportContext, zapiErrors, tracker);

			// Storage pool samples are built from the disk samples, and the savings transform then
			// adds aggregate savings derived from the internal volumes.
			OntapAggregateTransformer.transformDisksToStoragePoolPerf(metricsContext);
			OntapAggrSavingsFromVolsTransformer.transformIntVolsToAggrSavings(metricsContext);
			reportPerformance(STORAGE_POOL, metricsContext.storagePoolSamples, reportContext, zapiErrors, tracker);

			//// internal volumes + SVMs + Storage roll-up

			OntapVolumeTransformer.transformToIntVolPerf(metricsContext);
			// The QoS and QoS wait-time transforms add to the internal volume samples, so they run
			// after the base volume transform and before that set is reported.
			OntapVolumeQosTransformer.transformToIntVolPerf(metricsContext);
			OntapVolumeQosWaitTimeTransformer.transformToIntVolPerf(metricsContext);
			reportPerformance(INT_VOL, metricsContext.intVolSamples, reportContext, zapiErrors, tracker);
			// The SVM and storage samples are roll-ups of the internal volume samples, so they
			// must come after the internal volume transforms.
			OntapSvmTransformer.transformIntVolsToSvmPerf(metricsContext);
			reportPerformance(SVM, metricsContext.svmSamples, reportContext, zapiErrors, tracker);
			OntapClusterTransformer.transformIntVolsToStoragePerf(metricsContext);
			reportPerformance(STORAGE, metricsContext.storageSamples, reportContext, zapiErrors, tracker);

			//// Qtrees

			OntapQtreeTransformer.transformToQtreePerf(metricsContext);
			reportPerformance(QTREE, metricsContext.qtreeSamples, reportContext, zapiErrors, tracker);

			//// Luns as volumes

			OntapLunTransformer.transformToVolumePerf(metricsContext);
			reportPerformance(VOLUME, metricsContext.volumeSamples, reportContext, zapiErrors, tracker);

			//// Nodes

			OntapNodeTransformer.transformToNodePerf(metricsContext);
			reportPerformance(NODE, metricsContext.nodeSamples, reportContext, zapiErrors, tracker);

			// The Ethernet and LIF transforms run only when this option is set, and their output
			// is not reported by any reportPerformance call in this method.
			boolean softlayerEthCsvEnabled = configuration.isSoftlayerEthCsvEnabled();
			if (softlayerEthCsvEnabled) {
				OntapEthTransformer.transformEthUtilization(metricsContext);
			}

			/*
			 * LIF data is only transformed when the soft layer ethernet csv option is set.
			 */
			if (softlayerEthCsvEnabled) {
				OntapLifTransformer.transformLifs(metricsContext);
			}
		} catch (final Throwable t) {
			// Reached when collection, model reporting or a transform throws; reportPerformance
			// catches its own errors. The failure is recorded under the cluster UUID, and samples
			// already reported stay reported.
			final String errorMessage = t.getMessage();

			final DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage,
					errorMessage, t);
			LOG.error(NetAppOntapDataSource.buildLogMessage(this, errorMessage));
			// The finally block still runs before this returns, storing currentMetrics as the next
			// baseline. If collect threw before the cluster was refreshed, that baseline is the
			// placeholder cluster made earlier in this method.
			zapiErrors.addException(dsee, reportContext.clusterUuid);
			// return what we have, done!!
			return zapiErrors;
		} finally {
			// persist so we can do deltas next time for IOPS and other calculated values
			previousMetrics = currentMetrics;
		}

		// On success, the aggregate may still hold per-entity reporting errors, which the caller
		// throws after the sub-packages have run.
		return zapiErrors;
	}

	/**
	 * Bundles the per-poll timestamp, lease time and foundation context, plus the cluster UUID
	 * used to key errors.
	 */
	public static final class ReportContext {
		private final long timestampMs;
		private final long leasetimeMs;
		final StandardPerformanceContext<Storage.StorageKey, NetAppOntapFoundationSummaryData> performanceContext;

		final String clusterUuid;

		public ReportContext(final long timestampMs, final long leasetimeMs,
				final StandardPerformanceContext<Storage.StorageKey, NetAppOntapFoundationSummaryData> performanceContext) {
			super();
			this.timestampMs = timestampMs;
			this.leasetimeMs = leasetimeMs;

			this.performanceContext = performanceContext;
			// With a null context, the cluster UUID falls back to the literal "unknown".
			this.clusterUuid = performanceContext != null ? performanceContext.getFoundationSummaryData().getClusterUuid() : "unknown";
		}
	}

	/**
	 * Never throws. Each failure is recorded in zapiErrors under "<clusterUuid>:<sampleDescr>", so
	 * one failing entity type does not stop the others from being reported.
	 */
	private <S extends ServerSample> void reportPerformance(final String sampleDescr, final ServerSampleSet<S> sampleSet,
			final ReportContext reportContext, final AggregatedDataSourceErrorsException zapiErrors, final TimeoutTracker tracker) {
		try {
			reportPerformance(sampleSet, reportContext.leasetimeMs, reportContext.timestampMs, reportContext.performanceContext, tracker);
		} catch (final DataSourceErrorException dsee) {
			zapiErrors.addException(dsee, reportContext.clusterUuid + ":" + sampleDescr);
		} catch (final Throwable t) {
			final String errorMessage = t.getMessage();

			// Unexpected throwables are wrapped as INTERNAL_ERROR, using the throwable's message
			// as both messages.
			final DataSourceErrorException dse = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage,
					errorMessage, t);
			zapiErrors.addException(dse, reportContext.clusterUuid + ":" + sampleDescr);
		}
	}

	/**
	 * Returns the existing baseline unchanged when one is present; otherwise it derives a baseline
	 * from the foundation summary's cluster.
	 */
	private ZapiCluster initPreviousFromFoundation(final ReportContext ctx, final ZapiCluster previousMetrics) {
		if (previousMetrics != null) {
			return previousMetrics;
		}

		final NetAppOntapFoundationSummaryData foundationSummary = ctx.performanceContext.getFoundationSummaryData();
		return NetAppOntapFoundationSummaryData.initPerfCluster(foundationSummary.getSummCluster(), true);
	}

	/**
	 * A bad-gateway failure is rethrown as a configuration error that carries the user-facing
	 * message and fails the poll. Every other analytics failure is only logged.
	 */
	private void doDatalakeIntegration(final long ciTsMs, final TimeoutTracker tracker) throws DataSourceErrorException {
		try {
			analyticsPackage.doCollectAndReport(ciTsMs, tracker);
		} catch (DataSourceErrorException dsee) {
			if (dsee.getLogMessage().contains(DATALAKE_ERROR_IS_BAD_GATEWAY)) {
				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.CONFIGURATION,
						DATALAKE_TENANT_DISABLED_IN_SERVER, null, dsee);
			}
			LOG.error(String.format("datalake collect and report (Poll Count: %d, Is Macro Poll: %s) : %s", pollCount, isMacroPoll(),
					dsee.getLogMessage()));
		} catch (final Throwable t) {
			LOG.error(String.format("datalake collect and report failed (Poll Count: %d, Is Macro Poll: %s) : %s", pollCount, isMacroPoll(),
					t.getMessage()));
		}
	}

	/**
	 * Every EMS failure, including runtime errors, is logged with its stack trace and never
	 * propagates.
	 */
	private void doOntapEmsIntegration(final long ciTsMs, final TimeoutTracker tracker) {
		try {
			emsPackage.doCollectAndReport(ciTsMs, tracker);
		} catch (final Throwable t) {
			LOG.error("ontap ems collect and report failed: " + t.getMessage(), t);
		}
	}

	/**
	 * The first poll is always a macro poll because 0 % reportEvery is 0. For example, with
	 * reportEvery = 5, polls 0, 5 and 10 are macro polls. reportEvery must be positive, because
	 * zero would make the modulo throw ArithmeticException.
	 */
	private boolean isMacroPoll() {
		return PackageContext.isForcedAcquisition() || pollCount % configuration.getReportEvery() == 0;
	}

	@Override
	public boolean suppressAudit() {
		return !isMacroPoll();
	}
}
