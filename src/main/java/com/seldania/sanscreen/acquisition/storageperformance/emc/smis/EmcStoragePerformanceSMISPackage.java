/*
 * Collects per-array performance from an SMI-S provider on each poll and reports it as samples
 * covering one interval. doArrayPerformance syncs the foundation contexts and opens one SMISClient
 * for the whole poll. It matches each context to a provider array through the key "Sym-" plus the
 * array id, and acquireArray fetches that array's absolute and rate statistics and feeds them
 * through a StatisticsParser. The parsed volume, array, disk and node counters go to report
 * methods, which keep the previous raw sample per key in the last*Samples maps and turn the
 * difference into measurements. Because that state and lastAcquiredTime live on the instance, one
 * instance must serve consecutive polls for any deltas to appear.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis;

import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;
import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.smis.SMISClient;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.SymCliFoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.blockserverperformance.BlockServerPerformance;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.blockserverperformance.StatisticsDefinition;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.config.EmcStoragePerformanceSMISConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers.EmcStorageSmisArrayPerfCounters;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers.EmcStorageSmisDiskPerfCounters;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers.EmcStorageSmisNodePerfCounters;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers.EmcStorageSmisVolumePerfCounters;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers.StatisticsParser;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStorageSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerVolumeSample;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.transformer.EmcSmisStoragePoolDiskTransformer;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.log4j.Logger;

/**
 * Instance fields hold state that carries over between poll cycles, so samples from one poll are
 * diffed against the next poll's samples for the same key.
 */
public class EmcStoragePerformanceSMISPackage
        extends StandardStoragePerformancePackage<EmcStoragePerformanceSMISConfiguration, Storage.StorageKey, SymCliFoundationSummaryData>
{
	private static final Logger logger = Logger.getLogger(EmcStoragePerformanceSMISPackage.class);

	/**
	 * Each metadata constant pairs an element type with its sample class, and the report methods
	 * use it to build a ServerSampleSet of that type for one storage key.
	 */
	public static final SampleMetadata<EmcSmisServerDiskSample> SERVER_DISK_SAMPLE_METADATA =
			new SampleMetadata<>(ElementType.DISK, EmcSmisServerDiskSample.class);
	public static final SampleMetadata<EmcSmisServerVolumeSample> SERVER_VOLUME_SAMPLE_METADATA =
			new SampleMetadata<>(ElementType.VOLUME, EmcSmisServerVolumeSample.class);
	public static final SampleMetadata<EmcSmisServerStoragePoolDiskSample> SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA =
			new SampleMetadata<>(ElementType.STORAGE_POOL_DISK, EmcSmisServerStoragePoolDiskSample.class);
	public static final SampleMetadata<EmcSmisServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA =
			new SampleMetadata<>(ElementType.STORAGE, EmcSmisServerStorageSample.class);
	public static final SampleMetadata<EmcSmisServerStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA =
			new SampleMetadata<>(ElementType.STORAGE_NODE, EmcSmisServerStorageNodeSample.class);

	/**
	 * 15 * 60 * 1000 = 900000 ms; the constructor uses it as the threshold for choosing how the
	 * lease time is derived.
	 */
	private static final int SYM_SMIS_DEVICE_POLL_INTERVAL = 15 * 60 * 1000;

	/**
	 * The disk, volume and node definitions go to extractStatisticsInfo for absolute counters, and
	 * the two rate definitions go to extractRateStatisticsInfo.
	 */
	public static final StatisticsDefinition arrayStatsDefinition =
		new StatisticsDefinition(2, "Array",
				null);
	public static final StatisticsDefinition volumeStatsDefinition =
		new StatisticsDefinition(8, "Volume",
				null);
	public static final StatisticsDefinition diskStatsDefinition =
		new StatisticsDefinition(10, "Disk",
				null);

	public static final StatisticsDefinition nodeStatsDefinition =
		new StatisticsDefinition(3, "FEAdapt",
				null);

	/**
	 * Unlike the absolute definitions, the rate definitions carry an explicit list of field names
	 * that is passed along with the rate request.
	 */
	public static final StatisticsDefinition nodeRatedStatsDefinition =
		new StatisticsDefinition(14, "FEDirectorRate",
				new String[]{"InstanceID", "ElementType", "RateIntervalStartTime", "RateIntervalEndTime", "TotalIOsRate", "ReadIOsRate", "ReadHitIOsRate", "WriteIOsRate", "WriteHitIOsRate", "EMCAvgQueueDepthRange4Rate", "EMCAvgQueueDepthRange3Rate", "EMCAvgQueueDepthRange2Rate", "EMCAvgQueueDepthRange1Rate", "EMCAvgQueueDepthRange0Rate", "EMCPort0IoPerSecRate", "EMCAvgWriteRt4To8Rate", "EMCAvrTimePerSyscallRate", "EMCPort0UtilizationRate", "EMCReadRtCountRangeOver64Rate", "EMCPort1MbytesWrittenPerSecRate", "EMCPort1MbytesReadPerSecRate", "EMCHitPerSecRate", "EMCWriteMissPerSecRate", "EMCWriteRtCountRangeOver64Rate", "EMCReadRtCountRange16To32Rate", "EMCWriteRtCountRange0To1Rate", "EMCReadRtCountRange4To8Rate", "EMCHaMbPerSecRate", "EMCAvgReadRt0To1Rate", "EMCSyscallCountPerSecRate", "EMCPort1AvgReqSizeKbRate", "EMCSysWritePendingEventPerSecRate", "EMCPort1MbPerSecRate", "EMCAvgReadRt16To32Rate", "EMCPort1IoPerSecRate", "EMCAvgReadRtOver64Rate", "EMCReadRtCountRange32To64Rate", "EMCWriteRtCountRange1To2Rate", "EMCAvgReadRt1To2Rate", "EMCSyscallRemoteDirCountPerSecRate", "EMCAvgWriteRt8To16Rate", "EMCSyscallRdfDirCountPerSecRate", "EMCDevWritePendingEventPerSecRate", "EMCPort0MbytesWrittenPerSecRate", "EMCAvgReadRt32To64Rate", "EMCPort0AvgReqSizeKbRate", "EMCReadRtCountRange8To16Rate", "EMCWriteRtCountRange16To32Rate", "EMCPort1UtilizationRate", "EMCAvgWriteRt0To1Rate", "EMCPort0MbytesReadPerSecRate", "EMCWriteRtCountRange2To4Rate", "EMCPercentWriteRate", "EMCTotalReadCountRate", "EMCAvgReadRt2To4Rate", "EMCWriteRtCountRange8To16Rate", "EMCResponseTimeWriteRate", "EMCResponseTimeReadRate", "EMCWriteRtCountRange32To64Rate", "EMCReadRtCountRange0To1Rate", "EMCPercentReadHitRate", "EMCTotalWriteCountRate", "EMCAvgWriteRt1To2Rate", "EMCQueueDepthCountRange9Rate", "EMCQueueDepthCountRange8Rate", "EMCQueueDepthCountRange7Rate", "EMCQueueDepthCountRange6Rate", "EMCQueueDepthCountRange5Rate", "EMCQueueDepthCountRange4Rate", "EMCQueueDepthCountRange3Rate", "EMCQueueDepthCountRange2Rate", "EMCQueueDepthCountRange1Rate", "EMCQueueDepthCountRange0Rate", "EMCAvgReadRt8To16Rate", "EMCPort1SpeedGbitsPerSecRate", "EMCRequestPerSecRate", "EMCPercentReadRate", "EMCMissPerSecRate", "EMCPercentIdleRate", "EMCReadRtCountRange1To2Rate", "EMCPercentWriteHitRate", "EMCAvgWriteRt2To4Rate", "EMCAvgWriteRt16To32Rate", "EMCWriteRtCountRange4To8Rate", "EMCPercentBusyRate", "EMCPercentHitRate", "EMCAvgReadRt4To8Rate", "EMCSlotCollisionPerSecRate", "EMCReadMissPerSecRate", "EMCReadRtCountRange2To4Rate", "EMCAvgWriteRt32To64Rate", "EMCAvgWriteRtOver64Rate", "EMCPort0SpeedGbitsPerSecRate", "EMCAvgQueueDepthRange9Rate", "EMCAvgQueueDepthRange8Rate", "EMCAvgQueueDepthRange7Rate", "EMCAvgQueueDepthRange6Rate", "EMCAvgQueueDepthRange5Rate", "EMCPort0MbPerSecRate", "EMCQuotaAvgDelayedTimeRate", "EMCQuotaDelayedIosRate", "EMCQuotaDelayedTimeRate", "EMCQuotaIoRateRate", "EMCQuotaMbRateRate", "EMCQuotaPercentDelayedIosRate"});

	public static final StatisticsDefinition arrayRateStatsDefinition =
		new StatisticsDefinition(13, "ArrayRate",
				new String[]{"InstanceID", "ElementType", "RateIntervalStartTime", "RateIntervalEndTime", "TotalIOsRate", "KBytesWrittenRate", "ReadIOsRate", "ReadHitIOsRate", "KBytesReadRate", "WriteIOsRate", "WriteHitIOsRate", "EMCAvgLru0FallThruTimeRate", "EMCBeIosPerSecRate", "EMCBeReadsRate", "EMCBeWritesRate", "EMCDestagedTracksPerSecRate", "EMCDevWritePendingEventPerSecRate", "EMCFeReadReqsPerSecRate", "EMCFeWriteReqsPerSecRate", "EMCHaMbPerSecRate", "EMCHitPerSecRate", "EMCPercentHitRate", "EMCPercentReadRate", "EMCPercentWriteRate", "EMCPrefetchedTrackPerSecRate", "EMCReadMissPerSecRate", "EMCRequestPerSecRate", "EMCResponseTimeReadRate", "EMCResponseTimeWriteRate", "EMCSysWritePendingEventPerSecRate", "EMCTotalBeReqPerSecRate", "EMCTotalCacheUtilizationRate", "EMCWpRate", "EMCWriteMissPerSecRate"});

	/**
	 * Keyed by the raw array id without the "Sym-" prefix, and holding the provider timestamp of
	 * the last statistics batch processed. It is written only when a batch actually contains
	 * statistics.
	 */
	private final Map<String, Date> lastAcquiredTime;
	/**
	 * Profile version passed to extractArrays when listing the provider's arrays.
	 */
	public final static String PROFILE_13 = "1.3.0";

	/**
	 * Keyed by the storage key string. put() returns the sample from the previous poll, and that
	 * return value is what the delta is computed against.
	 */
	protected Map<String, RawSample<EmcStorageSmisArrayPerfCounters>> lastArraySamples = new HashMap<>();

	/**
	 * Keyed as "<storage key>:<volume name>", as built by createSampleKeyForPackage with isNode
	 * false.
	 */
	protected Map<String, RawSample<EmcStorageSmisVolumePerfCounters>> lastVolumeSamples = new HashMap<>();

	/**
	 * Keyed as "<storage key>:<disk key>", where the disk key is the spindle id mapped through the
	 * foundation data when a mapping exists.
	 */
	protected Map<String, RawSample<EmcStorageSmisDiskPerfCounters>> lastDiskSamples = new HashMap<>();

	/**
	 * Keyed by the storage key with any "Sym-" prefix removed, then ":" and the node key, because
	 * reportNodePerformanceAsAbsoluteCounters passes isNode true.
	 */
	protected Map<String, RawSample<EmcStorageSmisNodePerfCounters>> lastNodeSamples = new HashMap<>();
	/**
	 * Computed once in the constructor and passed to every reportPerformance call.
	 */
	private final long leaseTimeMs;

	/**
	 * Passed unchanged as the sampling time argument to every reportPerformance call.
	 */
	private static final long samplingTimeMs = -1;

	/**
	 * Constructor
	 *
	 * @param dataSource the DataSource to report into
	 * @param configuration the configuration defining this particular instance
	 * @param dataSourceSampleListener the object to report samples to
	 * @param performanceUpdateListener the object to call upon a completed polling cycle here
	 * @param clockSynchronizer the clock synchronizer passed on to the base package
	 */
	public EmcStoragePerformanceSMISPackage(BaseDataSource dataSource,
		EmcStoragePerformanceSMISConfiguration configuration,
		DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener performanceUpdateListener,
		ClockSynchronizer clockSynchronizer)
	{
		super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
		lastAcquiredTime = new HashMap<>();
		long leaseTimeMsCalculated;
		final int pollIntervalMs = configuration.getPollTimeMillis();
		// Lease derivation works like this. A poll interval at or above 900000 ms gets 1.5 times
		// the interval; for example, 1200000 gives 1800000. Any shorter interval gets the fixed
		// 1350000, which equals 1.5 * 900000, so the computed lease never falls below that value.
		if (pollIntervalMs >= SYM_SMIS_DEVICE_POLL_INTERVAL)
		{
			// The multiplication is done in double and then truncated by the cast; for example,
			// 900001 * 1.5 = 1350001.5 becomes 1350001.
			leaseTimeMsCalculated = (long)(pollIntervalMs * 1.5);
		}
		else
		{
			leaseTimeMsCalculated = 1350000L;
		}
		// A configured lease can only raise the computed value, never lower it. For example, a
		// configured 600000 with a 300000 poll gives max(600000, 1350000) = 1350000. A null
		// configuration value falls back to the computed lease.
		leaseTimeMs = (configuration.getLeaseTimeMillis() == null) ? leaseTimeMsCalculated : Math.max(configuration.getLeaseTimeMillis().longValue(), leaseTimeMsCalculated);
	}

	/**
	 * Connection test: it tries one login with the configured endpoint and credentials and returns
	 * a list with exactly one result. A false login or a WBEMException yields "Failed to login",
	 * and any other Throwable yields "System Error".
	 */
	@Override
	protected List<PackageTestResult> doTest()
	{
		PackageTestResult result;
		final List<PackageTestResult> results = new ArrayList<>();

		// Built with only the data source name, so the test connection neither records nor
		// simulates, unlike the client from createConnection.
		final SMISClient client = new SMISClient(getConfiguration().getDataSourceName());

		try
		{
			boolean loginSuccessfull = client.login(getConfiguration().getIp(), getConfiguration().getPort(), getConfiguration().getProtocol(), getConfiguration().getNamespace(),
							getConfiguration().getUser(), getConfiguration().getPassword());

			result = loginSuccessfull
					? new PackageTestResult(PackageTestResult.Result.PASSED, "Login successfully")
					: new PackageTestResult(PackageTestResult.Result.FAILED, "Failed to login");
		}
		catch (WBEMException ex)
		{
			result = new PackageTestResult(PackageTestResult.Result.FAILED, "Failed to login");
		}
		catch (final Throwable th)
		{
			result = new PackageTestResult(PackageTestResult.Result.FAILED, "System Error");
		}
		finally
		{
			// Logout runs whether login succeeded, returned false or threw.
			client.logout();
		}

			results.add(result);
			return results;
	}

	/**
	 * Start and stop do nothing, because each poll opens and closes its own SMI-S connection
	 * inside doArrayPerformance.
	 */
	@Override
	protected void doStart() throws FrameworkException, DataSourceErrorException
	{
	}

	@Override
	protected void doStop() throws FrameworkException, DataSourceErrorException
	{
	}

	/**
	 * One poll: sync contexts, open a connection, acquire and flush each context, log out, then
	 * throw the collected errors if there are any.
	 */
	@Override
	protected void doArrayPerformance(final BaseDataSource dataSource, final TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(logPrefix + " Starting poll for EMC Storage Performance SMI-S Package.");
		}

		// Each entry is one storage known to the foundation data. The aggregate error below is
		// sized by this count, so errors can be collected per storage.
		final SortedMap<Storage.StorageKey,
			StandardPerformanceContext<Storage.StorageKey, SymCliFoundationSummaryData>> contextMap =
			getFoundationDataProcessor().synchronizeWithFoundation();
		// Errors are collected per storage key so that one failing array does not stop acquisition
		// for the rest. They are thrown only after logout.
		final AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(contextMap.size());

		// Created outside the try, so if creation fails there is no client to log out.
		final SMISClient connection = createConnection();
		try
		{
			connect(connection);
			final BlockServerPerformance blockServerPerformance = new BlockServerPerformance(connection, getLogPrefix(), isSimulating());
			try
			{
				final Collection<BlockServerPerformance.ArrayWrapper> arrays = blockServerPerformance.extractArrays(PROFILE_13);
				// The key is "Sym-" plus the array id, for example id "000123" gives "Sym-000123",
				// and it must equal context.getKey().toString() to match. Collectors.toMap throws
				// IllegalStateException if two arrays share an id.
				final Map<String, BlockServerPerformance.ArrayWrapper> arraysById =
					arrays.stream().collect(Collectors.toMap(array -> "Sym-" + array.getArrayID(), Function.identity()));

				for (final StandardPerformanceContext<Storage.StorageKey,SymCliFoundationSummaryData> context : contextMap.values())
				{
					final BlockServerPerformance.ArrayWrapper array = arraysById.get(context.getKey().toString());
					// A storage with no matching provider array is recorded as a CONFIGURATION
					// error, and its flush below still runs.
					if (array == null)
					{
						final String message = "No performance data available for array " + context.getKey();
						logger.warn(message);
						final DataSourceErrorException exception = new DataSourceErrorException(DataSourceErrorType.CONFIGURATION,
								message, message);
						ae.addException(exception, context.getKey().toString());
					}
					else
					{
						acquireArray(blockServerPerformance, array, context, ae, tracker);
					}

					try
					{
						// Flush runs for every context, including ones that failed acquisition,
						// and a flush failure is recorded under that storage's key.
						flushPerformanceData(context, tracker);
					}
					catch (final DataSourceErrorException dsee)
					{
						ae.addException(dsee, context.getKey().toString());
					}
				}
			}
			catch (final WBEMException e)
			{
				throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
						"Failed to retrieve statistics from SMIS provider", null, e);
			}
		}
		finally
		{
			connection.logout();
		}

		// Thrown after logout, so the collected per-storage errors reach the caller only once the
		// connection is closed.
		if (ae.hasExceptions())
			throw ae;
	}

	/**
	 * Acquires one array's statistics for one context and reports them. WBEM and data-source
	 * errors are added to ae under the context key instead of being thrown; FrameworkException
	 * still propagates.
	 */
	private void acquireArray(final BlockServerPerformance blockServerPerformance,
			BlockServerPerformance.ArrayWrapper array,
			final StandardPerformanceContext<Storage.StorageKey,SymCliFoundationSummaryData> context,
			final AggregatedDataSourceErrorsException ae, final TimeoutTracker tracker) throws FrameworkException
	{
		try
		{
			String arrayID = array.getArrayID();
			// Null on the first poll for this array, and in that case the timestamp check below
			// never skips.
			final Date lastTimeAcquired = lastAcquiredTime.get(arrayID);

			if (logger.isDebugEnabled())
			{
				logger.debug(logPrefix + " About to call for statistics for array " + arrayID + " " + "(last timestamp: " +
						((lastTimeAcquired!=null) ? lastTimeAcquired.toString() : "Null") + ")");
			}
			// One request returns the absolute disk, volume and node statistics together with the
			// provider timestamp they belong to.
			final BlockServerPerformance.StatisticsResult stats =
					blockServerPerformance.extractStatisticsInfo(array.getComputerSystem(), diskStatsDefinition,
							volumeStatsDefinition, nodeStatsDefinition);

			// Skips when the provider's timestamp is not newer than the last one processed. With
			// equal timestamps compareTo returns 0, so nothing is reported and lastAcquiredTime
			// stays as it was.
			if (lastTimeAcquired != null  &&  (lastTimeAcquired.compareTo(stats.getTimestamp()) >= 0))
			{
				// Prevent reporting samples at same time
				logger.info(logPrefix + " Skipping statistics sample for " + arrayID + ". Last sample time: " +
						lastTimeAcquired.toString() + "; current sample time: " + stats.getTimestamp().toString());
				return;
			}
			// The manifest behind the statistics collection gives per-name definitions, which the
			// parser uses along with the selected names and the timestamp.
			final Map<String, StatisticsDefinition> statisticsDefinitionMap =
					blockServerPerformance.extractRateFieldSequenceByBlockStatisticsManifest(stats.getStatisticsCollectionObjectPath());
			final StatisticsParser parser = new StatisticsParser(stats.getSelectedNames(), stats.getTimestamp(), statisticsDefinitionMap);

			// Rate statistics are requested for the same timestamp and the configured poll
			// interval, so they line up with the absolute batch.
			final BlockServerPerformance.RateStatisticsResult rateStatistics =
					blockServerPerformance.extractRateStatisticsInfo(array.getComputerSystem(), stats.getTimestamp(),
							getConfiguration().getPollTimeMillis(),  nodeRatedStatsDefinition, arrayRateStatsDefinition);

			// With a null statistics list nothing is reported and the timestamp is not recorded,
			// so the next poll compares against the older timestamp again.
			if (stats.getStatistics() != null)
			{
				logger.info(getLogPrefix() + " - Statistics acquired for array " + arrayID + " " + "for sample timestamp " +
					stats.getTimestamp().toString());

				final Storage.StorageKey storageKey = context.getKey();
				// Recorded before parsing, so a batch that later produces parse errors is still
				// treated as processed and will not be retried at the same timestamp.
				lastAcquiredTime.put(arrayID, stats.getTimestamp());

				for (final String statStr : stats.getStatistics())
				{
					// The absolute statistics string is parsed with true, and the rate strings
					// below are parsed with false into the same parser, so both feed one result
					// set.
					parser.parseStatistics(statStr, true);
					// A null storage id means the string produced no usable content. It is
					// recorded as UNEXPECTED_DATA_FROM_DEVICE and the loop moves to the next
					// string.
					if (parser.getStorageID() == null)
					{
						final String message = "Unexpected empty statistics result for array '" + arrayID + "'. " +
							"Please check SMI-S Provider's settings.";
						final DataSourceErrorException exception = new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
								message, message);
						ae.addException(exception, storageKey.toString());
						continue;
					}
					// The context key is compared with the storage id the parser extracted. On a
					// mismatch an error is recorded and nothing from this string is reported.
					if (!storageKey.equals(parser.getSymmetrixStorageID()))
					{
						final String message = "Unexpected storage ID in statistics for array '" + arrayID + "'. " +
							"Expected '" + storageKey + "', but was '" + parser.getSymmetrixStorageID() + "'";
						final DataSourceErrorException exception = new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
								message, message);
						ae.addException(exception, storageKey.toString());
						continue;
					}

					// All rate strings are parsed again for every absolute statistics string,
					// because each pass reuses the same parser.
					if (rateStatistics.getRateStatistics()!=null)
					{
						for (final String rateStats : rateStatistics.getRateStatistics())
						{
							parser.parseStatistics(rateStats, false);
						}
					}

					// Report order is volumes, array, disks and then storage pools. The pool step
					// needs the disk sample set that the disk step returns.
					if (!parser.getVolumeStats().isEmpty())
					{
						reportVolumePerformanceAsAbsoluteCounters(context, parser.getVolumeStats(), tracker);
					}

					if (parser.getArrayStats() != null)
					{
						reportStoragePerformanceAsAbsoluteCounters(context, parser.getStorageID(), parser.getArrayStats(),
								parser.getArrayRatedStats(), tracker);
					}

					if (!parser.getDiskStats().isEmpty())
					{
						final ServerSampleSet<EmcSmisServerDiskSample> diskSamples =
							reportDiskPerformanceAsAbsoluteCounters(context, parser.getDiskStats(), tracker);

						reportStoragePoolPerformanceFromDiskSamples(diskSamples, context, tracker);
					}

					if (!parser.getNodeStats().isEmpty())
					{
						// Node counters are combined with the rated node values parsed from the
						// rate statistics.
						reportNodePerformanceAsAbsoluteCounters(context, parser.getNodeStats(),  parser.getNodeRatedStats(), tracker);
					}


				}
			}
		}
		catch (final WBEMException e)
		{

			final String key = context.getKey().toString();
			final String message = "Failed to acquire performance for " + key + ": " + e.getMessage();
			ae.addException(new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message, e),
					key);
		}
		catch (final DataSourceErrorException dsee)
		{
			ae.addException(dsee, context.getKey().toString());
		}
	}

	/**
	 * Reports one storage-level sample from the difference between the previous and current array
	 * counters. On the first call for a key the set stays empty but is still reported.
	 */
	private void reportStoragePerformanceAsAbsoluteCounters(
			final StandardPerformanceContext<Storage.StorageKey, SymCliFoundationSummaryData> context,
			final String storageID, final RawSample<EmcStorageSmisArrayPerfCounters> currentRawSample,
			MapOfMaps<String, String, Double> arrayRatedStats, TimeoutTracker tracker)
	throws DataSourceErrorException, FrameworkException
	{
		final Storage.StorageKey key = context.getKey();
		final ServerSampleSet<EmcSmisServerStorageSample> serverStorageSample =
			new ServerSampleSet<EmcSmisServerStorageSample>(key, SERVER_STORAGE_SAMPLE_METADATA);

		// Stores the current sample and gets back the previous one in a single step, so the next
		// poll diffs against this poll's counters.
		final RawSample<EmcStorageSmisArrayPerfCounters> lastRawSample =
				lastArraySamples.put(key.toString(), currentRawSample);

		if (lastRawSample != null)
		{
			final EmcStorageSmisArrayPerfCounters lastSample = lastRawSample.getCounters();
			final EmcStorageSmisArrayPerfCounters currentSample = currentRawSample.getCounters();

			// diffFromNewer is called on the older counters with the newer ones as its argument.
			// No decrease check is done at the array level.
			final EmcStorageSmisArrayPerfCounters relativeSample = lastSample.diffFromNewer(currentSample);

			final EmcSmisServerStorageSample derivedSample =
					serverStorageSample.getCreateSample(key.toString());

			// Cache size is looked up through the foundation processor's context map for this key,
			// not through the context passed in.
			final Capacity cacheMegabytes =
				getFoundationDataProcessor().getPerformanceContextMap().get(key).getFoundationSummaryData().getCacheMegabytes();

			relativeSample.convertToStorageSample(derivedSample, cacheMegabytes, storageID, arrayRatedStats);
		}

		reportPerformance(serverStorageSample, leaseTimeMs, samplingTimeMs, context, tracker);
	}

	/**
	 * Derives storage-pool samples from this poll's disk samples, using the foundation map from
	 * pool key to disk ids, and reports them.
	 */
	private void reportStoragePoolPerformanceFromDiskSamples(
			final ServerSampleSet<EmcSmisServerDiskSample> diskSamples,
			final StandardPerformanceContext<Storage.StorageKey,
				SymCliFoundationSummaryData> context, TimeoutTracker tracker)
	throws DataSourceErrorException, FrameworkException
	{
		final Storage.StorageKey storageKey = context.getKey();

		final ServerSampleSet<EmcSmisServerStoragePoolDiskSample> storagePoolSampleSet =
			new ServerSampleSet<>(storageKey, SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA);

		final EmcSmisStoragePoolDiskTransformer transformer =
			new EmcSmisStoragePoolDiskTransformer();

		// The transformer fills storagePoolSampleSet from the disk samples, so pools are reported
		// only for disks that got derived samples in this poll.
		transformer.transform(diskSamples,
			context.getFoundationSummaryData().getStoragePoolKeyToDiskIds(),
			storagePoolSampleSet);

		reportPerformance(storagePoolSampleSet, leaseTimeMs, samplingTimeMs, context, tracker);
	}

	/**
	 * Diffs per-disk counters against the previous poll and reports them. It returns the reported
	 * set so the storage-pool step can reuse it.
	 */
	private ServerSampleSet<EmcSmisServerDiskSample> reportDiskPerformanceAsAbsoluteCounters(
			final StandardPerformanceContext<Storage.StorageKey, SymCliFoundationSummaryData> context,
			final Collection<RawSample<EmcStorageSmisDiskPerfCounters>> absoluteDiskCountersList, TimeoutTracker tracker)
	throws DataSourceErrorException, FrameworkException
	{
		final Storage.StorageKey key = context.getKey();
		final Map<String, String> spindleIdToDiskKeyMap =
			context.getFoundationSummaryData().getSpindleIdToDiskKeyMap();

		final ServerSampleSet<EmcSmisServerDiskSample> serverDiskSampleSet =
				new ServerSampleSet<EmcSmisServerDiskSample>(key, SERVER_DISK_SAMPLE_METADATA);

		for (final RawSample<EmcStorageSmisDiskPerfCounters> currentRawSample : absoluteDiskCountersList)
		{
			final String diskKey;
			// A spindle id that has a foundation mapping is replaced by the mapped disk key;
			// otherwise the raw key is used as the disk key.
			if (spindleIdToDiskKeyMap.containsKey(currentRawSample.getKey()))
			{
				diskKey = spindleIdToDiskKeyMap.get(currentRawSample.getKey());
			}
			else
			{
				// spindle=disk
				diskKey = currentRawSample.getKey();
			}

			// isNode is false, so the full storage key is kept; for example "Sym-000123" and disk
			// "D1" give "Sym-000123:D1".
			final String diskSampleKey = createSampleKeyForPackage(key, diskKey, false);

			// Disks missing from the foundation disk ids are not stored at all, so they never get
			// a previous sample and are never reported.
			final boolean wasReported =
				context.getFoundationSummaryData().getDiskIds().contains(diskKey);
			if (wasReported)
			{
				// The map is keyed by diskSampleKey, while the derived sample below is keyed by
				// the plain diskKey.
				final RawSample<EmcStorageSmisDiskPerfCounters> lastRawSample =
						lastDiskSamples.put(diskSampleKey,
						currentRawSample);
				if (lastRawSample != null)
				{
					final EmcStorageSmisDiskPerfCounters lastSample = lastRawSample.getCounters();
					final EmcStorageSmisDiskPerfCounters currentSample = currentRawSample.getCounters();
					// Only calculate deltas if the counters are continuously increasing,
					// otherwise assume wrap and ignore this round
					if (!isToSkipReporting(currentSample.getKbytesRead(), lastSample.getKbytesRead()) &&
							!isToSkipReporting(currentSample.getKbytesWritten(), lastSample.getKbytesWritten()) &&
							!isToSkipReporting(currentSample.getNumRead(), lastSample.getNumRead()) &&
							!isToSkipReporting(currentSample.getNumWrite(), lastSample.getNumWrite()))
					{
						final EmcStorageSmisDiskPerfCounters relative = lastSample.diffFromNewer(currentSample);

						final EmcSmisServerDiskSample derivedSample =
							serverDiskSampleSet.getCreateSample(diskKey);

						relative.convertToDiskMeasurements(derivedSample);
					}
					else
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("Skipping " + lastRawSample.getKey() + " due to counter wrap/reset.");
						}
					}
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(getLogPrefix() + " - skipping performance for unreported disk: " +
						diskSampleKey);
				}
			}
		}

		// The set is reported even when it is empty, for example on the first poll or when every
		// disk was skipped.
		reportPerformance(serverDiskSampleSet, leaseTimeMs, samplingTimeMs, context, tracker);

		return serverDiskSampleSet;
	}

	/**
	 * Builds the per-element key used by the last*Samples maps. For example, storage key
	 * "Sym-000123" and element "N1" give "000123:N1" when isNode is true and "Sym-000123:N1" when
	 * it is false. Keys without the prefix are left unchanged.
	 */
	private String createSampleKeyForPackage(
			final Storage.StorageKey storageKey, final String key, boolean isNode)
	{
		String originalKey = storageKey.toString();
		if (isNode && originalKey.startsWith("Sym-"))
		{
			originalKey = originalKey.substring("Sym-".length());
		}
		return originalKey + ":" + key;
	}

	/**
	 * Diffs per-volume counters against the previous poll, only for volume names listed in the
	 * foundation data, and reports the set. Unlike disks and nodes, no decrease check is made
	 * before diffing.
	 */
	private void reportVolumePerformanceAsAbsoluteCounters(
			final StandardPerformanceContext<Storage.StorageKey, SymCliFoundationSummaryData> context,
			final Collection<RawSample<EmcStorageSmisVolumePerfCounters>> absoluteVolCountersList, TimeoutTracker tracker)
	throws DataSourceErrorException, FrameworkException
	{
		final Storage.StorageKey key = context.getKey();

		final ServerSampleSet<EmcSmisServerVolumeSample> serverVolumeSampleSet =
				new ServerSampleSet<EmcSmisServerVolumeSample>(key, SERVER_VOLUME_SAMPLE_METADATA);

		for (final RawSample<EmcStorageSmisVolumePerfCounters> currentRawSample : absoluteVolCountersList)
		{
			final String volumeSampleKey =
				createSampleKeyForPackage(key, currentRawSample.getKey(), false);

			// Membership is checked with the raw volume name, while the stored state uses the
			// storage-qualified key.
			final boolean wasReported =
				context.getFoundationSummaryData().getVolumeNames().contains(currentRawSample.getKey());
			if (wasReported)
			{
				final RawSample<EmcStorageSmisVolumePerfCounters> lastRawSample =
						lastVolumeSamples.put(volumeSampleKey, currentRawSample);
				if (lastRawSample != null)
				{
					final EmcStorageSmisVolumePerfCounters lastSample = lastRawSample.getCounters();
					final EmcStorageSmisVolumePerfCounters currentSample = currentRawSample.getCounters();
					final EmcStorageSmisVolumePerfCounters relativeSample = lastSample.diffFromNewer(currentSample);

					// The previous sample's key equals the current one because both were stored
					// under the same storage-qualified key, so the derived sample is keyed by the
					// volume name.
					final EmcSmisServerVolumeSample derivedSample =
						serverVolumeSampleSet.getCreateSample(lastRawSample.getKey());

					relativeSample.convertToMeasurements(derivedSample, lastRawSample.getKey());
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(getLogPrefix() + " - skipping performance for unreported volume: " +
						volumeSampleKey);
				}
			}
		}

		reportPerformance(serverVolumeSampleSet, leaseTimeMs, samplingTimeMs, context, tracker);
	}


	/**
	 * Diffs per-node counters against the previous poll and adds rated node values. Every node in
	 * the parsed list is stored, with no check against the foundation data.
	 */
	private void reportNodePerformanceAsAbsoluteCounters(
			final StandardPerformanceContext<Storage.StorageKey, SymCliFoundationSummaryData> context,
			final Collection<RawSample<EmcStorageSmisNodePerfCounters>> absoluteVolCountersList,
			MapOfMaps<String, String, Double> nodeRatedStats,
			TimeoutTracker tracker)
	throws DataSourceErrorException, FrameworkException
	{
		final Storage.StorageKey key = context.getKey();

		final ServerSampleSet<EmcSmisServerStorageNodeSample> storageNodeSampleSet =
				new ServerSampleSet<EmcSmisServerStorageNodeSample>(key, SERVER_STORAGE_NODE_SAMPLE_METADATA);

		for (final RawSample<EmcStorageSmisNodePerfCounters> currentRawSample : absoluteVolCountersList)
		{
			final String currentRawSampleKey = currentRawSample.getKey();

			//FIXME: We probably need to find a way to verify that the node actually exists within the StorageNodeMap
			final String nodeSampleKey = createSampleKeyForPackage(key, currentRawSampleKey, true);

			// Stored under the key with the storage prefix stripped, and the derived sample below
			// uses that same key.
			final RawSample<EmcStorageSmisNodePerfCounters> lastRawSample =
					lastNodeSamples.put(nodeSampleKey, currentRawSample);
			if (lastRawSample != null)
			{
				final EmcStorageSmisNodePerfCounters lastSample = lastRawSample.getCounters();
				final EmcStorageSmisNodePerfCounters currentSample = currentRawSample.getCounters();
				// Only calculate deltas if the counters are continuously increasing,
				// otherwise assume wrap and ignore this round
				if (!isToSkipReporting(currentSample.getNumRead(), lastSample.getNumRead()) &&
						!isToSkipReporting(currentSample.getNumWrite(), lastSample.getNumWrite()))
				{
					final EmcStorageSmisNodePerfCounters relative = lastSample.diffFromNewer(currentSample);

					final EmcSmisServerStorageNodeSample derivedSample =
						storageNodeSampleSet.getCreateSample(nodeSampleKey);

					relative.convertToSample(derivedSample, currentRawSampleKey, nodeRatedStats);
				}
				else
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Skipping " + lastRawSample.getKey() + " due to counter wrap/reset.");
					}

				}
			}
		}

		// Reported even when empty, as on the first poll for every node.
		reportPerformance(storageNodeSampleSet, leaseTimeMs, samplingTimeMs, context, tracker);
	}

	/**
	 * Determines if the field potentially has reset/wrapped to zero.
	 *
	 * @param currentValue
	 *            the value returned from the storage
	 * @param lastValue
	 *            the previous value retrieved
	 * @return true if reporting should be skipped
	 */
	private boolean isToSkipReporting(final BigInteger currentValue, final BigInteger lastValue)
	{
		// A null on either side counts as a wrap and skips the round. Equal values do not skip, so
		// for example 100 and 100 yields a zero delta.
		if (currentValue != null && lastValue != null)
		{
			// Skip if current smaller than last value
			if (currentValue.compareTo(lastValue) < 0)
			{
				return true;
			}
			return false;
		}
		// Skip reporting if currentValue or lastValue is null
		return true;
	}

	/**
	 * Logs in with the configured endpoint and credentials. Both a false return and a
	 * WBEMException become INVALID_LOGIN_CREDENTIALS, so the caller sees a single error type for
	 * either failure.
	 */
	private void connect(final SMISClient connection) throws DataSourceErrorException
	{
		try
		{
			boolean loginSuccessfull = connection.login(getConfiguration().getIp(), getConfiguration().getPort(),
					getConfiguration().getProtocol(), getConfiguration().getNamespace(),
					getConfiguration().getUser(), getConfiguration().getPassword());
			if (!loginSuccessfull)
			{
				throw new DataSourceErrorException(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS,
					"Failed to login to SMI-S provider at " + getConfiguration().getIp() + ":" +
					getConfiguration().getPort() + "/"+
					getConfiguration().getNamespace() +
					" as user:" + getConfiguration().getUser(),
					null);
			}
		}
		catch (WBEMException e)
		{
			throw new DataSourceErrorException(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS,
					"Failed to log in to the SMI-S provider", null);
		}
	}

	/**
	 * Builds the poll's client. When recording, it writes a text file named "smis_" plus the
	 * configured IP; when simulating, it replays the recorded stream. Either stream stays null
	 * when its mode is off, and the configured timeout is applied before the client is returned.
	 */
	private SMISClient createConnection() throws DataSourceErrorException, FrameworkException
	{
		try
		{
			DSFileWriter recordingStream = null;
			if (isRecording())
			{
				recordingStream = getRecordingSession().getCurrentSample().createTextualOutputFile(
						getConfiguration(),
						DataSourceOutputFileType.recording, "smis_" + getConfiguration().getIp(), "txt");
			}

			DSInputStream simStream = null;
			if (isSimulating())
			{
				simStream = getConfiguration().getSimulationSession().getCurrentSample().getStream(
						DataSourceOutputFileType.recording);
			}

			final SMISClient smisClient = new SMISClient(getConfiguration().getDataSourceName(), isRecording(), recordingStream, isSimulating(),
					simStream);
			smisClient.setClientTimeout(getConfiguration().getTimeoutMillis());

			return smisClient;


		}
		catch (final IOException e)
		{
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
					"Failed to create recording file", null, e);
		}
	}

}
