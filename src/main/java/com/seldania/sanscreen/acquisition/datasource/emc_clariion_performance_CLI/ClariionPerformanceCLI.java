/*
 * Polls a CLARiiON array through recorded or live CLI output, turns each poll into cumulative
 * per-disk, per-LUN and per-storage-processor counters, and reports rates derived from the
 * difference between consecutive polls. doArrayPerformance keeps the previous poll's counters in a
 * field and passes them to acquireAndReport, which returns the new baseline. The first poll after
 * start, or after corrupted data, only records a baseline and reports nothing. Deltas become disk,
 * volume, pool-disk, storage and storage-node sample sets, which are handed to the package's
 * reportPerformance and then flushed.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.ClariionStorageFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.RecordingsHandler;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.Util;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.config.ClariionConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionBaseLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionDisk;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionInstance;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionMetaLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionModelRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionStorageProcessor;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinLUN;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.config.ClariionPerformanceConfigurationCLI;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerDiskSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.samples.ClariionServerVolumeSample;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.transformer.ClariionStoragePoolDiskTransformer;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI.transformer.ClariionStorageTransformerFromVolume;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationContext;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.parsing.CLIReader;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * emc_clariion Performance Package
 */

public class ClariionPerformanceCLI extends StandardStoragePerformancePackage<ClariionPerformanceConfigurationCLI, Storage.StorageKey, ClariionStorageFoundationSummaryData> implements ClariionPerformanceCLIMBean, IClariionPerformancePackage
{
	private final static Logger s_logger = Logger.getLogger(ClariionPerformanceCLI.class);

	/**
	 * Sample metadata pairs each element type with its sample class; each ServerSampleSet built
	 * below is created from one of these.
	 */
	public static final SampleMetadata<ClariionServerDiskSample> SERVER_DISK_SAMPLE_METADATA = new SampleMetadata<>(ElementType.DISK, ClariionServerDiskSample.class);
	public static final SampleMetadata<ClariionServerVolumeSample> SERVER_VOLUME_SAMPLE_METADATA = new SampleMetadata<>(ElementType.VOLUME, ClariionServerVolumeSample.class);
	public static final SampleMetadata<ClariionServerStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA = new SampleMetadata<>(ElementType.STORAGE_NODE, ClariionServerStorageNodeSample.class);
	public static final SampleMetadata<ClariionServerStoragePoolDiskSample> SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA = new SampleMetadata<>(ElementType.STORAGE_POOL_DISK, ClariionServerStoragePoolDiskSample.class);
	public static final SampleMetadata<ClariionServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA = new SampleMetadata<>(ElementType.STORAGE, ClariionServerStorageSample.class);
	
	/**
	 * Threshold for the sanity warnings in calculateVolumeStats and calculateDiskStats: a
	 * throughput or IOPS value at or above it is logged but still reported unchanged.
	 */
	private static final int BOGUS_NUMBER = 20000;
	/**
	 * 2^32, used by calculateDeltaTicks to undo a 32-bit tick counter rollover and by
	 * is32BitUnsignedValue as its exclusive upper bound.
	 */
	private static final long TWO_POW_32 = 1l << 32l;
	/**
	 * Lines starting with "Error" or "Could not connect" are passed with COULD_NOT_CONNECT_REGEX
	 * to every CLIReader built in this class.
	 */
	private static final Pattern ERROR_REGEX = Pattern.compile("^Error.*");
	private static final Pattern COULD_NOT_CONNECT_REGEX = Pattern.compile("^Could not connect.*");
	
	/**
	 * Read and written only through the MBean accessors isDebugPerformance and
	 * setDebugPerformance.
	 */
	boolean debugPerformance = false;

	/**
	 * The performance counters queried from the device.
	 */
	private ClariionPerformanceCounters previousCounters = null;
	
	/**
	 * All state is held by the base package; this class adds only the counter baseline and the
	 * debug flag.
	 */
	public ClariionPerformanceCLI(BaseDataSource parentDataSource, ClariionPerformanceConfigurationCLI configuration, DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener performanceUpdateListener, ClockSynchronizer clockSynchronizer)
	{
		super(parentDataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
	}

	/**
	 * Nothing is opened on start; readers are created and closed inside each doArrayPerformance
	 * call.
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
	 * One poll: builds a RecordingsHandler for the current recording sample, computes and reports
	 * deltas against the stored baseline, then flushes. The returned counters replace
	 * previousCounters so the next poll diffs against them.
	 */
	@Override
	protected void doArrayPerformance(BaseDataSource baseDataSource, TimeoutTracker overallTimeoutTracker) throws FrameworkException, DataSourceErrorException
	{
		// The foundation configuration is cast to the CLI-specific type because RecordingsHandler
		// needs it to run or replay commands.
		ClariionConfiguration clariionFoundationConfiguration = (ClariionConfiguration) getConfiguration().getFoundationConfiguration();
		ClariionPerformanceConfigurationCLI clariionPerformanceConfiguration = getConfiguration();
	
		RecordingsHandler recordingsHandler = new RecordingsHandler(this, clariionFoundationConfiguration, getRecordingSession().getCurrentSample());
		
		try
		{
			// The single foundation context supplies both the summary data (disk ids, volume
			// names, pool mapping) and the context passed through to reportPerformance.
			@SuppressWarnings("unchecked")
			StandardPerformanceContext<Storage.StorageKey, ClariionStorageFoundationSummaryData> storageContext = getFoundationDataProcessor().synchronizeAndGetSingleContext();
		
			// Only a successful return updates the baseline; any other exception leaves the old
			// baseline in place for the next poll.
			previousCounters = acquireAndReport(previousCounters, this, storageContext.getFoundationSummaryData(), recordingsHandler, clariionPerformanceConfiguration, storageContext, overallTimeoutTracker);
			// Flushing happens only after every sample set of this poll has been reported by
			// acquireAndReport.
			flushPerformanceData(storageContext, overallTimeoutTracker);
		}
		catch (CorruptedDataException e)
		{
			// Dropping the baseline makes the next poll record fresh counters without reporting,
			// instead of diffing again against data judged corrupt.
			previousCounters = null;
			throw e;
		}
		finally
		{
			// Runs on success and failure alike so the handler's readers are closed every poll.
			recordingsHandler.closeReaders();
		}

	}

	/**
	 * Static so it can be driven by any IClariionPerformancePackage; the caller owns the baseline.
	 * Steps: fetch command output, parse it into current counters, pick the sampling time, then,
	 * only if a baseline exists, check for corruption, diff, and report five sample sets. Returns
	 * the current counters, which become the caller's next baseline.
	 */
	public static ClariionPerformanceCounters acquireAndReport(ClariionPerformanceCounters previousCounters, IClariionPerformancePackage performancePackage, ClariionStorageFoundationSummaryData clariionFoundationData, RecordingsHandler recordingsHandler, ClariionPerformanceConfigurationCLI configurationCLI, FoundationContext foundationContext, TimeoutTracker overallTimeoutTracker) throws DataSourceErrorException, FrameworkException
	{
		Storage.StorageKey storageKey = clariionFoundationData.getStorageKey();

		// Command output must be retrieved before parsePerformanceDataFromDevice builds its
		// readers from the handler's results.
		recordingsHandler.retrieveRecordingsForPerformance();
		
		ClariionPerformanceCounters currentCounters = new ClariionPerformanceCounters();
		ClariionInstance clariionInstance = parsePerformanceDataFromDevice(performancePackage, configurationCLI, currentCounters, recordingsHandler);

		// Assigned exactly once in each of the three branches below: device clock while
		// simulating, recorded or synthesized time in a simulation session, or live
		// summary-session time.
		final long samplingTimeMs;
		
		// When simulating and the parsed instance carries the device's date and time strings,
		// those are concatenated and parsed, so replayed polls keep the device's own timestamps.
		if (performancePackage.isSimulating() && clariionInstance.getSystemDate() != null && clariionInstance.getSystemTime() != null)
		{
			{
				// The pattern has no separator between date and time because the two strings are
				// joined directly; kk is the 1-24 hour field.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyykk:mm:ss", Locale.US);
				try
				{
					samplingTimeMs = dateFormat.parse(clariionInstance.getSystemDate() + clariionInstance.getSystemTime()).getTime();
				}
				catch (ParseException e)
				{
					String msg = "failed to parse system date and time: " + clariionInstance.getSystemDate() + clariionInstance.getSystemTime();
					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg, e);
				}
			}
		}
		else if (configurationCLI.isSimulating())
		{
			// A replayed sample may carry the time stored under "ServerCurrentTime" by a live run
			// (see the else branch below).
			String recordedTime = configurationCLI.getSimulationSession().getCurrentSample().getDescription().getProperty("ServerCurrentTime");
			if (recordedTime == null)
			{
				// Without a recorded time, the first poll uses the session clock and later polls
				// step forward by one poll interval from the baseline, e.g. baseline 60,000 ms
				// with a 300,000 ms poll gives 360,000 ms.
				if (previousCounters == null)
				{
					samplingTimeMs = ServiceManager.getInstance().getCommunicationManager().getSummarySession().getCurrentTime();
				}
				else
					samplingTimeMs = previousCounters.getCounterQueryTimeMilliseconds() + configurationCLI.getPollTimeMillis();
			}
			else
				samplingTimeMs = Long.parseLong(recordedTime);
		}
		else
		{
			// Live polling uses the summary session's current time rather than the device's clock.
			samplingTimeMs = ServiceManager.getInstance().getCommunicationManager().getSummarySession().getCurrentTime();

			// Recorded under the key the simulation branch above reads back, so replaying this
			// recording reproduces the same sampling times.
			performancePackage.getRecordingSession().getCurrentSample().getDescription().setProperty("ServerCurrentTime", String.valueOf(samplingTimeMs));
		}

		// The query time must be set before diffing, because calculateDifferenceCounters subtracts
		// the baseline's time to get the interval.
		currentCounters.setCounterQueryTimeMilliseconds(samplingTimeMs);
		// No baseline means first poll or reset after corruption: nothing is reported and the
		// current counters just become the baseline.
		if (previousCounters != null)
		{
			// Throws CorruptedDataException before any sample set is reported, so a bad poll
			// reports nothing.
			detectCorruptedCounters(currentCounters, previousCounters, storageKey.toString());

			ClariionPerformanceCounters differenceCounters = currentCounters.calculateDifferenceCounters(previousCounters);
			// Integer division truncates the span, e.g. 299,500 ms becomes 299 s;
			// calculateVolumeStats rejects a span under one second.
			final long currentTimeSpanSeconds = differenceCounters.getCounterQueryTimeMilliseconds() / 1000;

			// Disk samples are computed before the pool-disk set because
			// ClariionStoragePoolDiskTransformer aggregates them by pool.
			ServerSampleSet<ClariionServerDiskSample> diskSamples = calculateDiskMeasurements(clariionFoundationData, differenceCounters, currentTimeSpanSeconds, storageKey);
			performancePackage.reportPerformance(diskSamples, samplingTimeMs, foundationContext, overallTimeoutTracker);

			ServerSampleSet<ClariionServerVolumeSample> volumeSamples = calculateVolumeMeasurements(clariionFoundationData, differenceCounters, currentTimeSpanSeconds, storageKey);
			performancePackage.reportPerformance(volumeSamples, samplingTimeMs, foundationContext, overallTimeoutTracker);

			// Pool-disk samples are derived from the disk samples through the foundation's
			// pool-key-to-disk-ids mapping rather than from device counters.
			ServerSampleSet<ClariionServerStoragePoolDiskSample> storagePoolSampleSet = new ServerSampleSet<>(storageKey, SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA);
			new ClariionStoragePoolDiskTransformer().transform(diskSamples, clariionFoundationData.getStoragePoolKeyToDiskIds(), storagePoolSampleSet);
			performancePackage.reportPerformance(storagePoolSampleSet, samplingTimeMs, foundationContext, overallTimeoutTracker);

			// The storage-level sample is derived from the volume samples, so it must follow
			// calculateVolumeMeasurements.
			ServerSampleSet<ClariionServerStorageSample> storageSampleSet = new ServerSampleSet<>(storageKey, SERVER_STORAGE_SAMPLE_METADATA);
			new ClariionStorageTransformerFromVolume().transform(volumeSamples, storageSampleSet, storageKey.toString());
			performancePackage.reportPerformance(storageSampleSet, samplingTimeMs, foundationContext, overallTimeoutTracker);

			// Foundation disks or volumes without a delta (new since the baseline, skipped as not
			// in good state, or absent from the output) are only logged; the reported sets simply
			// omit them.
			if (!(differenceCounters.getClariionDiskCounters().keySet().containsAll(clariionFoundationData.getDiskIds())))
			{
				Set<String> diskIdsMissingPerformance = new TreeSet<>(clariionFoundationData.getDiskIds());
				diskIdsMissingPerformance.removeAll(differenceCounters.getClariionDiskCounters().keySet());
				s_logger.warn(PackageContext.getLogPrefix() + " - Some disks have no reported performance data: " + diskIdsMissingPerformance);
			}
			if (!(differenceCounters.getClariionLunCounters().keySet().containsAll(clariionFoundationData.getVolumeNames())))
			{
				Set<String> volumeIdsMissingPerformance = new TreeSet<>(clariionFoundationData.getVolumeNames());
				volumeIdsMissingPerformance.removeAll(differenceCounters.getClariionLunCounters().keySet());
				s_logger.warn(PackageContext.getLogPrefix() + " - Some volumes have no reported performance data: " + volumeIdsMissingPerformance);
			}

			// Storage-node samples come from every storage processor delta, with no filtering
			// against foundation data.
			ServerSampleSet<ClariionServerStorageNodeSample> storageNodeSamples = calculateStorageNodeMeasurements(clariionFoundationData, differenceCounters, currentTimeSpanSeconds);
			performancePackage.reportPerformance(storageNodeSamples, samplingTimeMs, foundationContext, overallTimeoutTracker);
		}
		return currentCounters;
	}

	/**
	 * Compares each current LUN and disk getter value with the baseline and throws when more
	 * values went down than up. Example: 30 increased, 50 decreased, 20 unchanged gives a throw
	 * whose message reports 50.00%. Storage processor counters are not included.
	 */
	private static void detectCorruptedCounters(ClariionPerformanceCounters currentCounters, ClariionPerformanceCounters previousCounters, String deviceId) throws CorruptedDataException
	{
		CounterStats counterStats = new CounterStats();
		updateCounterStats(currentCounters.clariionLunCounters, previousCounters.clariionLunCounters, counterStats);
		updateCounterStats(currentCounters.clariionDiskCounters, previousCounters.clariionDiskCounters, counterStats);

		// Unchanged values do not sway the decision; they only dilute the reported percentage.
		if (counterStats.decrementedCount > counterStats.incrementedCount)
		{
			String message = String.format("Invalid data received from device %s. Detected %.2f%% of corrupted LUN and disk counters.", deviceId, counterStats.getPercentDecremented());
			throw new CorruptedDataException(message);
		}
	}

	/**
	 * Walks the current entries; keys missing from the baseline give a null previous counter and
	 * are skipped by the overload below.
	 */
	private static <C extends ClariionCounter> void updateCounterStats(Map<String, C> currentCounters, Map<String, C> previousCounters, CounterStats counterStats)
	{
		for (Map.Entry<String, C> entry : currentCounters.entrySet())
		{
			C currentCounter = entry.getValue();
			C previousCounter = previousCounters.get(entry.getKey());
			updateCounterStats(currentCounter, previousCounter, counterStats);
		}
	}

	/**
	 * Counts, per reflected long getter, whether the value rose, fell or stayed; -1 markers take
	 * part too, so a counter that became unavailable counts as a decrease.
	 */
	private static <C extends ClariionCounter> void updateCounterStats(C currentCounters, C previousCounters, CounterStats counterStats)
	{
		if ((previousCounters == null) || (currentCounters == null))
		{
			return;
		}

		// The getter list is class-specific and built once by extractPublicGetLongMethods, so a
		// new public long getter on a counter class automatically joins this comparison.
		for (Method longCounterGetMethod : currentCounters.getLongCounterGetMethods())
		{
			try
			{
				// Both invocations use the same Method, so current and previous counters must be
				// of the same class, as the generic bound ensures.
				long currentValue = (long)longCounterGetMethod.invoke(currentCounters);
				long previousValue = (long)longCounterGetMethod.invoke(previousCounters);

				// A getter whose invocation throws is left out of all three tallies.
				if (currentValue > previousValue)
				{
					counterStats.incrementedCount++;
				}
				else if (currentValue < previousValue)
				{
					counterStats.decrementedCount++;
				}
				else
				{
					counterStats.unchangedCount++;
				}
			}
			catch (IllegalAccessException | InvocationTargetException e)
			{
			}
		}
	}

	/**
	 * Parses the five CLI outputs held by the handler into a ClariionInstance, queries getcontrol
	 * for each storage processor with an IP, and copies the parsed figures into currentCounters.
	 * The order matters: getAllReader is positioned past the disk stanza before
	 * checkForStatsLoggingDisabled and buildLUNs read from it.
	 */
	private static ClariionInstance parsePerformanceDataFromDevice(IClariionPerformancePackage performancePackage, ClariionPerformanceConfigurationCLI configurationCLI, ClariionPerformanceCounters currentCounters, RecordingsHandler recordingsHandler) throws DataSourceErrorException
	{
		CLIReader getDiskReader = null;
		CLIReader getAllReader = null;
		CLIReader metaLunReader = null;
		CLIReader thinLunReader = null;
		CLIReader lunListReader = null;
		try
		{
			// One shared pattern array is given to every reader here, including the per-SP
			// getcontrol readers.
			final Pattern[] errorPatterns = {
				ERROR_REGEX,
				COULD_NOT_CONNECT_REGEX
			};

			// Each reader wraps one recorded or live command result; all five are closed in the
			// finally block whether parsing succeeds or not.
			getDiskReader = new CLIReader(recordingsHandler.getDiskResults(), errorPatterns);
			getAllReader = new CLIReader(recordingsHandler.getGetAllResults(), errorPatterns);
			metaLunReader = new CLIReader(recordingsHandler.getMetaLunResults(), errorPatterns);
			thinLunReader = new CLIReader(recordingsHandler.getThinlunResults(), errorPatterns);
			lunListReader = new CLIReader(recordingsHandler.getLunListResults(), errorPatterns);
			
			ClariionInstance clariionInstance;
			try
			{
				ClariionModelRoot modelRoot = new ClariionModelRoot(performancePackage.getLogPrefix());
				// The serial number is read from the getall output before any fast-forwarding, and
				// names the instance root.
				String storageSerialNumber = Util.getArraySerialNumber(getAllReader);
				clariionInstance = modelRoot.createAndSetInstance(storageSerialNumber);
				
				// In this replay mode, no SP-information search, simulated-time build or delimiter
				// check is done on getAllReader, so buildTimeWhenSimulatingPerformance is not
				// called here.
				if (performancePackage.isSimulating() && recordingsHandler.useGetLunForGetAllWhenSimulating())
				{
					//cannot find any delimiters when simulating this way
				}
				else
				{
					if (performancePackage.isSimulating())
					{
						// While simulating, the device date and time are taken from the SP
						// information block; acquireAndReport uses them as the sampling time when
						// both are set.
						getAllReader.fastForwardToLine(Util.spInformationRegex);
						Util.buildTimeWhenSimulatingPerformance(clariionInstance, getAllReader);
					}
					
					// Skips to the end of the disk stanza; the next line must be a dashed
					// delimiter, otherwise the LUN section is not where the parser expects it and
					// the poll fails.
					getAllReader.fastForwardToLine(Util.diskStanzaEndRegex);
					final String delimiter = getAllReader.readLine();
					if ((delimiter == null) || !delimiter.startsWith("--------"))
					{
						throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "did not see expected delimiter for Logical Unitsin the getall output.", "did not see expected delimiter for Logical Unitsin the getall output.");
					}
				}
				// Runs after the delimiter so it sees the first line of the LUN section, where the
				// statistics-disabled notice would appear.
				checkForStatsLoggingDisabled(getAllReader, configurationCLI);
				
				// Disks come from the separate getdisk output; LUNs, meta LUNs, thin LUNs and the
				// LUN list each come from their own reader.
				Util.buildDisks(clariionInstance, getDiskReader);
				Util.buildLUNs(clariionInstance, getAllReader);
				Util.buildMetaLUNs(clariionInstance, metaLunReader);
				Util.buildThinLUNs(clariionInstance, thinLunReader, false);
				Util.buildLUNList(clariionInstance, lunListReader);
				
				// A storage processor with a null IP is not created here, and
				// parseStorageProcessorInfo later skips any SP without an IP.
				Map<String, String> spNameAndIps = recordingsHandler.getStorageProcessorNameAndIPs();
				for (String spName : spNameAndIps.keySet())
				{
					String spIp = spNameAndIps.get(spName);
					if (spIp != null)
					{
						CLIReader spPerfReader = null;
						ClariionStorageProcessor csp = clariionInstance.createAndAddStorageProcessor(spName);
						csp.setIP(spIp);
						
						// A getcontrol failure for one SP is logged and does not stop the poll;
						// that SP stays in the instance with whatever counters it had.
						try
						{
							spPerfReader = new CLIReader(recordingsHandler.runGetControlCommand(spIp), errorPatterns);
							Util.setStorageProcessorPerformance(clariionInstance, spPerfReader, spName);
						}
						catch (Exception e)
						{
							s_logger.error("Failed to run getcontrol against storage processor " + spIp);
						}
						finally
						{
							IOUtils.closeQuietly(spPerfReader);
						}
					}
				}
			}
			catch (SchemaException e)
			{
				// Schema errors while building the model are reported as unexpected device data,
				// distinct from the CONNECTING error for I/O failures below.
				throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Error parsing Data from device", "Error parsing Data from device", e);
			}

			// Disk, LUN, meta LUN, thin LUN and SP counters are copied in this order; because the
			// three LUN kinds share one map keyed by LUN number, a later kind replaces an earlier
			// one with the same number.
			parseDiskInfo(currentCounters, clariionInstance);
			parseVolumeInfo(currentCounters, clariionInstance);
			parseMetaVolumeInfo(currentCounters, clariionInstance);
			parseThinVolumeInfo(currentCounters, clariionInstance);
			parseStorageProcessorInfo(currentCounters, clariionInstance);

			return clariionInstance;
		}
		catch (IOException e)
		{
			// Any I/O failure on the readers, including during counter copying, becomes a
			// CONNECTING error.
			throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, "Failed retrieve data from the CLARiiON", "Failed to run getDisk, getLun, or metalun -list commands");
		}
		finally
		{
			// closeQuietly accepts null, so readers never created because an earlier constructor
			// threw are skipped.
			IOUtils.closeQuietly(getDiskReader);
			IOUtils.closeQuietly(getAllReader);
			IOUtils.closeQuietly(metaLunReader);
			IOUtils.closeQuietly(thinLunReader);
			IOUtils.closeQuietly(lunListReader);
		}
	}

	/**
	 * Fails the poll with a CONFIGURATION error when the first non-blank line of the LUN section
	 * says statistics logging is disabled, since no LUN counters would follow.
	 */
	static void checkForStatsLoggingDisabled(CLIReader getLunReader, ClariionPerformanceConfigurationCLI config) throws IOException, DataSourceErrorException 
	{
		getLunReader.skipBlankLines();
		
		// On an exhausted reader nothing is read and the check passes.
		if (getLunReader.ready())
		{
			String firstLine = getLunReader.readLine();
			
			if (firstLine.startsWith("Statistics logging is disabled."))
			{
				String message = "Statistics logging is disabled. Please enable statistics logging on the Clariion " + config.getPrimaryIP();
				throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION, message, message);
			}
		}
		
		// The cached line is handed back once, so buildLUNs, which reads getAllReader next, still
		// sees the line this check consumed.
		getLunReader.reuseCachedLineOnce();
	}

	/**
	 * Reports only volumes present both in the foundation data and in the delta counters; the
	 * TreeSet keeps them in sorted order. Each sample is keyed by LUN number.
	 */
	private static ServerSampleSet<ClariionServerVolumeSample> calculateVolumeMeasurements(ClariionStorageFoundationSummaryData storageContext, ClariionPerformanceCounters differenceCounters, long currentTimeSpan, Storage.StorageKey storageKey) throws DataSourceErrorException
	{
		Set<String> volumeIdsToReport = new TreeSet<>(storageContext.getVolumeNames());
		volumeIdsToReport.retainAll(differenceCounters.getClariionLunCounters().keySet());

		ServerSampleSet<ClariionServerVolumeSample> serverVolumeSampleSet = new ServerSampleSet<>(storageKey, SERVER_VOLUME_SAMPLE_METADATA);

		for (String volumeKey : volumeIdsToReport)
		{
			ClariionLunCounter deltaCounter = differenceCounters.getClariionLunCounters().get(volumeKey);
			// getCreateSample is used so each volume key yields one sample in the set.
			ClariionServerVolumeSample derivedSample = serverVolumeSampleSet.getCreateSample(volumeKey);

			calculateVolumeStats(deltaCounter, currentTimeSpan, derivedSample);
		}

		return serverVolumeSampleSet;
	}

	/**
	 * Same intersection as for volumes, using foundation disk ids; a disk appears only if it was
	 * in good state in both polls.
	 */
	private static ServerSampleSet<ClariionServerDiskSample> calculateDiskMeasurements(ClariionStorageFoundationSummaryData storageContext, ClariionPerformanceCounters differenceCounters, long currentTimeSpanSeconds, Storage.StorageKey storageKey) throws DataSourceErrorException
	{
		Set<String> diskIdsToReport = new TreeSet<>(storageContext.getDiskIds());
		diskIdsToReport.retainAll(differenceCounters.getClariionDiskCounters().keySet());

		ServerSampleSet<ClariionServerDiskSample> serverDiskSampleSet = new ServerSampleSet<>(storageKey, SERVER_DISK_SAMPLE_METADATA);

		for (String diskKey : diskIdsToReport)
		{
			ClariionDiskCounter deltaCounter = differenceCounters.getClariionDiskCounters().get(diskKey);
			// Samples are keyed by disk name, which equals the map key because parseDiskInfo
			// stores each counter under its disk name.
			ClariionServerDiskSample derivedSample = serverDiskSampleSet.getCreateSample(deltaCounter.getDiskName());

			calculateDiskStats(deltaCounter, currentTimeSpanSeconds, derivedSample);
		}

		return serverDiskSampleSet;
	}

	/**
	 * Returns the percentage of hits among hits plus the other count, -1 if either input is
	 * negative, and 0 when both are zero. Example: 30 hits and 70 requests give 100 * 30 / 100 =
	 * 30%.
	 */
	private static double getCacheHitRatio(double cacheHits, double requests)
	{
		double cacheHitRatio = -1;
		if (cacheHits >= 0 && requests >= 0)
		{
			double totalRequest = cacheHits + requests;
			if (totalRequest == 0)
			{
				cacheHitRatio = 0;
			}
			else
			{
				cacheHitRatio = (100.0 * cacheHits) / totalRequest;
			}
		}
		return cacheHitRatio;
	}

	/**
	 * Builds one storage-node sample per storage processor delta, keyed by the SP key string.
	 */
	private static ServerSampleSet<ClariionServerStorageNodeSample> calculateStorageNodeMeasurements(ClariionStorageFoundationSummaryData storageContext, ClariionPerformanceCounters differenceCounters, long currentTimeSpanSeconds) throws DataSourceErrorException 
	{
		ServerSampleSet<ClariionServerStorageNodeSample> nodeSamples = new ServerSampleSet<>(storageContext.getStorageKey(), SERVER_STORAGE_NODE_SAMPLE_METADATA);

		for (ClariionStorageProcessorCounter deltaCounter : differenceCounters.getClariionStorageProcessorCounters().values())
		{
			calculateStorageNodeStats(deltaCounter, currentTimeSpanSeconds, nodeSamples.getCreateSample(deltaCounter.getStorageProcessorKey()));
		}

		return nodeSamples;
	}

	/**
	 * Turns one LUN delta into rates over the span. -1 in any input means unknown and generally
	 * propagates as -1 to the matching output. Response time prefers measured times and falls back
	 * to an estimate from busy ticks and queue length only when no positive total is available.
	 */
	private static void calculateVolumeStats(ClariionLunCounter deltaCounter, long currentLunTimeSpanSeconds, ClariionServerVolumeSample derivedSample) throws DataSourceErrorException
	{
		// Guards the divisions below; a span of 0 s arises when the clock did not advance by a
		// full second between polls.
		if (currentLunTimeSpanSeconds < 1)
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Current timestamp from server is less than previous timestamp", "Current timestamp from server is less than previous timestamp");

		final long readRequests = deltaCounter.getReadRequests();
		final long writeRequests = deltaCounter.getWriteRequests();
		// The summed request count also weights the total response time and divides the
		// queue-length estimate; a negative result marks it unknown.
		final double totalIORequests = PerformanceUtils.sumNonNegativeValues(readRequests, writeRequests);

		final long blocksRead = deltaCounter.getBlocksRead();
		final long blocksWritten = deltaCounter.getBlocksWritten();

		final long readCacheHits = deltaCounter.getReadCacheHits();
		final long writeCacheHits = deltaCounter.getWriteCacheHits();
		final double totalCacheHits = PerformanceUtils.sumNonNegativeValues(readCacheHits, writeCacheHits);

		final double cumulativeReadTimeMicroSec = deltaCounter.getCumulativeReadTime();
		final double cumulativeWriteTimeMicroSec = deltaCounter.getCumulativeWriteTime();
		final double averageReadTimeMillis = deltaCounter.getAverageReadTime();
		final double averageWriteTimeMillis = deltaCounter.getAverageWriteTime();

		final double lunBusyTicksSPA = deltaCounter.getBusyTicksSpa();
		final double lunBusyTicksSPB = deltaCounter.getBusyTicksSpb();
		final double lunBusyTicks = deltaCounter.getBusyTicks();

		final double lunIdleTicksSPA = deltaCounter.getIdleTicksSpa();
		final double lunIdleTicksSPB = deltaCounter.getIdleTicksSpb();
		final double lunIdleTicks = deltaCounter.getIdleTicks();

		final double sumQueueLengthsByArrivals = deltaCounter.getSumQueueLengthsByArrivals();
		final double totalQueueLength = deltaCounter.getTotalQueueLength();
		final double stripeCrossings = deltaCounter.getStripeCrossings();

		// Read IOPS counts cache hits as well as read requests. Example: 800 requests and 200 hits
		// over 100 s give 10 IOPS.
		double totalReadRequests = PerformanceUtils.sumNonNegativeValues(readRequests, readCacheHits);
		double readIOPS = (totalReadRequests < 0) ? -1: totalReadRequests / currentLunTimeSpanSeconds;
		double totalWriteRequests = PerformanceUtils.sumNonNegativeValues(writeRequests, writeCacheHits);
		double writeIOPS = (totalWriteRequests < 0) ? -1: totalWriteRequests / currentLunTimeSpanSeconds;
		// Blocks are taken as 512 bytes. Example: 204,800 blocks read over 100 s give 104,857,600
		// bytes, or 1.0 MB/s.
		double readBytes = (blocksRead < 0) ? -1: blocksRead * 512L;
		double writeBytes = (blocksWritten < 0) ? -1: blocksWritten * 512L;
		double readThroughputMB = (readBytes < 0) ? -1: readBytes / (1024L * 1024L * currentLunTimeSpanSeconds);
		double writeThroughputMB = (writeBytes < 0) ? -1: writeBytes / (1024L * 1024L * currentLunTimeSpanSeconds);
		// Cache hit ratios pass hits and requests separately; see getCacheHitRatio for how the two
		// are combined.
		double readCacheHitRatio = getCacheHitRatio(readCacheHits, readRequests);
		double writeCacheHitRatio = getCacheHitRatio(writeCacheHits, writeRequests);
		double totalCacheHitRatio = getCacheHitRatio(totalCacheHits, totalIORequests);

		// All response values start at -1 and stay there unless a branch below can compute them.
		double readResponseTimeMillisec = -1;
		double writeResponseTimeMillisec = -1;
		double totalResponseTimeMillisec = -1;
		double totalReadTimeMicroSec = -1;
		double totalWriteTimeMicroSec = -1;

		// Cumulative times are used only when both read and write values are present. Otherwise
		// both average times are used, as milliseconds per request times the requests. Mixing one
		// of each is never done.
		if ((cumulativeReadTimeMicroSec >= 0) && (cumulativeWriteTimeMicroSec >= 0))
		{
			totalReadTimeMicroSec = cumulativeReadTimeMicroSec;
			totalWriteTimeMicroSec = cumulativeWriteTimeMicroSec;
		}
		else if ((averageReadTimeMillis >= 0) && (averageWriteTimeMillis >= 0))
		{
			// Average times are milliseconds per request, turned into total microseconds so both
			// sources share the divisions below.
			totalReadTimeMicroSec = averageReadTimeMillis * 1000 * readRequests;
			totalWriteTimeMicroSec = averageWriteTimeMillis * 1000 * writeRequests;
		}

		// Requires both totals, so a known read time is not reported while the write time is
		// unknown.
		if ((totalReadTimeMicroSec >= 0) && (totalWriteTimeMicroSec >= 0))
		{
			if (readRequests > 0)
			{
				// Example: 500,000 microseconds over 100 reads gives 5 ms; with zero reads the
				// time is 0, and with unknown (-1) requests it stays -1.
				readResponseTimeMillisec = totalReadTimeMicroSec / 1000 / readRequests;
			}
			else if (readRequests == 0)
			{
				readResponseTimeMillisec = 0;
			}
			if (writeRequests > 0)
			{
				writeResponseTimeMillisec = totalWriteTimeMicroSec / 1000 / writeRequests;
			}
			else if (writeRequests == 0)
			{
				writeResponseTimeMillisec = 0;
			}
			if (totalIORequests > 0)
			{
				// A request-weighted mean. Example: 100 reads at 5 ms and 300 writes at 2 ms give
				// (500 + 600) / 400 = 2.75 ms.
				totalResponseTimeMillisec = (readResponseTimeMillisec * readRequests + writeResponseTimeMillisec * writeRequests) / totalIORequests;
			}
			else if (totalIORequests == 0)
			{
				totalResponseTimeMillisec = 0;
			}
		}

		// A total of 0 or -1 triggers the estimate, so an idle LUN with zero requests also passes
		// through it.
		if (totalResponseTimeMillisec <= 0)
		{
			double lunUtilization = -1;

			// The busier storage processor's ticks are used first, then the combined ticks; each
			// branch needs both busy and idle ticks to be positive.
			if (lunBusyTicksSPA > lunBusyTicksSPB && lunBusyTicksSPA > 0 && lunIdleTicksSPA > 0 && (lunBusyTicksSPA + lunIdleTicksSPA) > 0)
			{
				lunUtilization = lunBusyTicksSPA / (lunBusyTicksSPA + lunIdleTicksSPA);
			}
			else if (lunBusyTicksSPB > lunBusyTicksSPA && lunBusyTicksSPB > 0 && lunIdleTicksSPB > 0 && (lunBusyTicksSPB + lunIdleTicksSPB) > 0)
			{
				lunUtilization = lunBusyTicksSPB / (lunBusyTicksSPB + lunIdleTicksSPB);
			}
			else if (lunBusyTicks > 0 && lunIdleTicks > 0 && (lunBusyTicks + lunIdleTicks) > 0)
			{
				lunUtilization = lunBusyTicks / (lunBusyTicks + lunIdleTicks);
			}

			// Example for the estimate below: queue sum 200, utilization 0.5, span 100 s and 1,000
			// requests give 1000 * 200 * 0.5 * 100 / 1,000,000 = 10 ms.
			if (lunUtilization > 0)
			{
				// try to estimate responseTime from lun utilization
				// response time [sec] = 1/IOPs * lun utilization * queue length

				double queSum = (sumQueueLengthsByArrivals >= 0) ? sumQueueLengthsByArrivals : totalQueueLength;

				if (queSum <= 0 || (totalIORequests <= 0))
				{
					// cant compute queue length - set est response time to -1
					totalResponseTimeMillisec = -1;
				}
				else
				{
					// est response time [msec] = 1000 * queue length * lun utilization * timestamp / io_requests * io_requests
					totalResponseTimeMillisec = 1000.0 * queSum * lunUtilization * currentLunTimeSpanSeconds / (totalIORequests * totalIORequests);
				}
			}
		}

		// Partial read/write stays -1 when there were no stripe crossings or no requests.
		double writePending = -1;
		double partialReadWrite = -1;

		if ((stripeCrossings > 0) && (totalIORequests > 0))
		{
			// Stripe crossings per request, capped at 100; e.g. 50 crossings over 1,000 requests
			// give 0.05.
			partialReadWrite = Math.min((stripeCrossings / totalIORequests), 100);
		}

		// response times beyond the int range are treated as invalid
		if (readResponseTimeMillisec > Integer.MAX_VALUE)
		{
			readResponseTimeMillisec = -1;
		}
		if (writeResponseTimeMillisec > Integer.MAX_VALUE)
		{
			writeResponseTimeMillisec = -1;
		}
		if (totalResponseTimeMillisec > Integer.MAX_VALUE)
		{
			totalResponseTimeMillisec = -1;
		}

		// Only logs; the values are still written to the sample.
		if (readThroughputMB >= BOGUS_NUMBER || writeThroughputMB >= BOGUS_NUMBER || readIOPS >= BOGUS_NUMBER || writeIOPS >= BOGUS_NUMBER)
		{
			s_logger.warn("Volume " + deltaCounter.lunNumber + " has invalid counters: blocksRead = " + blocksRead + ", blocksWritten = " + blocksWritten + ", readRequests = " + readRequests + ", writeRequests = " + writeRequests);
		}

		derivedSample.setReadResponseTime(readResponseTimeMillisec);
		derivedSample.setWriteResponseTime(writeResponseTimeMillisec);
		derivedSample.setTotalResponseTime(totalResponseTimeMillisec);

		derivedSample.setReadCacheHitRatio(readCacheHitRatio);
		derivedSample.setWriteCacheHitRatio(writeCacheHitRatio);
		derivedSample.setTotalCacheHitRatio(totalCacheHitRatio);

		derivedSample.setReadThroughput(readThroughputMB);
		derivedSample.setWriteThroughput(writeThroughputMB);
		// Totals use sumNonNegativeValues so an unknown read or write rate is handled by that
		// helper rather than by plain addition.
		derivedSample.setTotalThroughput(PerformanceUtils.sumNonNegativeValues(readThroughputMB, writeThroughputMB));

		derivedSample.setReadIOPs(readIOPS);
		derivedSample.setWriteIOPs(writeIOPS);
		derivedSample.setTotalIops(PerformanceUtils.sumNonNegativeValues(readIOPS, writeIOPS));

		derivedSample.setPartialBlocksRatio(partialReadWrite);
		// Write pending is set to -1 for every volume.
		derivedSample.setWritePending(-1D);
	}

	/**
	 * Turns one disk delta into throughput, IOPS and read/write utilization over the span. Unlike
	 * volumes, only the exact value -1 is treated as unknown in the rate calculations, and the
	 * span is not checked here.
	 */
	private static void calculateDiskStats(ClariionDiskCounter deltaCounter, final long currentDiskTimeSpan, ClariionServerDiskSample derivedSample) throws DataSourceErrorException
	{
		final long kBsRead = deltaCounter.getKBsRead();
		final long kBsWritten = deltaCounter.getKBsWritten();
		final long readRequests = deltaCounter.getReadRequests();
		final long writeRequests = deltaCounter.getWriteRequests();

		final long busyTicks = deltaCounter.getBusyTicks();
		final long idleTicks = deltaCounter.getIdleTicks();

		// KB are divided by 1024 for MB. Example: 102,400 KB read over 100 s give 1.0 MB/s.
		final double readThroughputMBPS = (kBsRead == -1 ? -1 : (1.0 * kBsRead / 1024) / currentDiskTimeSpan);
		final double writeThroughputMBPS = (kBsWritten == -1 ? -1 : (1.0 * kBsWritten / 1024) / currentDiskTimeSpan);
		final double readIOPS = (readRequests == -1 ? -1 : (1.0 * readRequests / currentDiskTimeSpan));
		final double writeIOPS = (writeRequests == -1 ? -1 : (1.0 * writeRequests / currentDiskTimeSpan));

		double readUtilization = -1;
		double writeUtilization = -1;

		// Utilization needs every input known and both the request and tick totals positive;
		// otherwise both values stay -1.
		if (readRequests >= 0 && writeRequests >= 0 && busyTicks >= 0 && idleTicks >= 0 && (readRequests + writeRequests > 0) && (busyTicks + idleTicks > 0))
		{
			//"Utilization" is the disk busy proportion multiplied by the share of read/write ops

			final double totalRequests = (1.0 * readRequests + 1.0 * writeRequests);
			final double totalTicks = (1.0 * busyTicks + 1.0 * idleTicks);

			final double readOpsProportion = (1.0 * readRequests / totalRequests);
			final double writeOpsProportion = (1.0 * writeRequests / totalRequests);
			final double busyProportion = (1.0 * busyTicks / totalTicks);

			// Example: 300 reads and 100 writes with 50 busy and 50 idle ticks give 100 * 0.75 *
			// 0.5 = 37.5 read and 12.5 write.
			readUtilization = 100 * readOpsProportion * busyProportion;
			writeUtilization = 100 * writeOpsProportion * busyProportion;
		}

		// A warning only; suspicious disk values are still reported.
		if (readThroughputMBPS >= BOGUS_NUMBER || writeThroughputMBPS >= BOGUS_NUMBER || readIOPS >= BOGUS_NUMBER || writeIOPS >= BOGUS_NUMBER)
		{
			s_logger.warn("Disk " + deltaCounter.diskName + " has invalid counters: kBsRead = " + kBsRead + ", kBsWritten = " + kBsWritten + ", readRequests = " + readRequests + ", writeRequests = " + writeRequests);
		}

		derivedSample.setReadThroughput(readThroughputMBPS);
		derivedSample.setWriteThroughput(writeThroughputMBPS);
		derivedSample.setReadIops(readIOPS);
		derivedSample.setWriteIops(writeIOPS);
		derivedSample.setReadUtilization(readUtilization);
		derivedSample.setWriteUtilization(writeUtilization);
	}

	/**
	 * Sets utilization as busy percentage of all ticks and read/write IOPS; unlike disks and
	 * volumes, unknown IOPS are stored as null rather than -1.
	 */
	private static void calculateStorageNodeStats(ClariionStorageProcessorCounter deltaCounter, long currentTimeSpanSeconds, ClariionServerStorageNodeSample derivedSample) throws DataSourceErrorException
	{
		final long busyTicks = deltaCounter.getBusyTicks();
		final long idleTicks = deltaCounter.getIdleTicks();
		final long readRequests = deltaCounter.getReadRequests();
		final long writeRequests = deltaCounter.getWriteRequests();

		final double totalTicks = (1.0 * busyTicks + 1.0 * idleTicks);
		// Example: 25 busy and 75 idle ticks give 25%; negative ticks or a zero total give -1.
		final double utilization = (busyTicks < 0 || idleTicks < 0 || totalTicks <= 0) ? -1 : 100 * busyTicks / totalTicks;
		derivedSample.setUtilization(utilization);

		final Double readIOPS = PerformanceUtils.isUndefinedOrNegative(readRequests) ? null : (1.0 * readRequests / currentTimeSpanSeconds);
		final Double writeIOPS = PerformanceUtils.isUndefinedOrNegative(writeRequests) ? null : (1.0 * writeRequests / currentTimeSpanSeconds);
		derivedSample.setReadIops(readIOPS);
		derivedSample.setWriteIops(writeIOPS);
	}

	/**
	 * Only disks reporting a good state get counters, so a disk that leaves that state is missing
	 * from this poll's delta and from the next delta too.
	 */
	private static void parseDiskInfo(ClariionPerformanceCounters currentCounters, ClariionInstance clariionInstance) throws IOException, DataSourceErrorException
	{
		for (ClariionDisk clariionDisk : clariionInstance.getDisks().values())
		{
			if (!clariionDisk.isStateGood())
				continue;
			
			// Constructor argument order is read, write, read KB, write KB, idle, busy; idle comes
			// before busy here and in getDelta.
			ClariionDiskCounter counter = new ClariionDiskCounter(clariionDisk.getName(), clariionDisk.getReadRequests(), clariionDisk.getWriteRequests(), clariionDisk.getReadKB(), clariionDisk.getWriteKB(), clariionDisk.getIdleTicks(), clariionDisk.getBusyTicks());
			currentCounters.getClariionDiskCounters().put(clariionDisk.getName(), counter);
		}
	}

	private static void parseVolumeInfo(ClariionPerformanceCounters currentCounters, ClariionInstance clariionInstance) throws IOException, DataSourceErrorException
	{
		// Traditional LUNs are stored first; meta and thin LUNs written later with the same LUN
		// number overwrite these entries.
		Set<Map.Entry<ClariionBaseLUN.LUNKey, ClariionLUN>> lunEntries = clariionInstance.getTraditionalLUNS().entrySet();
		for (Map.Entry<ClariionBaseLUN.LUNKey, ClariionLUN> lunEntry : lunEntries)
		{
			String lunNumber = lunEntry.getKey().getLunNumber();
			ClariionLUN clariionLUN = lunEntry.getValue();
			ClariionLunCounter counter = new ClariionLunCounter(lunNumber);
			// The counter is put in the map before being populated; the map holds the same object,
			// so later population is visible through it.
			currentCounters.getClariionLunCounters().put(lunNumber, counter);

			populateClariionLunCounter(clariionLUN, counter);
		}
	}

	private static void parseMetaVolumeInfo(ClariionPerformanceCounters currentCounters, ClariionInstance clariionInstance) throws IOException, DataSourceErrorException
	{
		Set<Map.Entry<ClariionBaseLUN.LUNKey, ClariionMetaLUN>> metaLunEntries = clariionInstance.getMetaLUNS().entrySet();
		for (Map.Entry<ClariionBaseLUN.LUNKey, ClariionMetaLUN> metaLunEntry : metaLunEntries)
		{
			String lunNumber = metaLunEntry.getKey().getLunNumber();
			ClariionMetaLUN clariionMetaLUN = metaLunEntry.getValue();
			ClariionLunCounter counter = new ClariionLunCounter(lunNumber);
			currentCounters.getClariionLunCounters().put(lunNumber, counter);

			populateClariionLunCounter(clariionMetaLUN, counter);
		}
	}

	private static void parseThinVolumeInfo(ClariionPerformanceCounters currentCounters, ClariionInstance clariionInstance) throws IOException, DataSourceErrorException
	{
		Set<Map.Entry<ClariionBaseLUN.LUNKey, ClariionThinLUN>> thinLunEntries = clariionInstance.getThinLUNs().entrySet();
		for (Map.Entry<ClariionBaseLUN.LUNKey, ClariionThinLUN> thinLunEntry : thinLunEntries)
		{
			String lunNumber = thinLunEntry.getKey().getLunNumber();
			ClariionThinLUN clariionThinLUN = thinLunEntry.getValue();
			ClariionLunCounter counter = new ClariionLunCounter(lunNumber);
			currentCounters.getClariionLunCounters().put(lunNumber, counter);

			populateClariionLunCounter(clariionThinLUN, counter);
		}
	}

	/**
	 * Copies the same twenty fields for traditional, meta and thin LUNs, so all three produce
	 * identical counter shapes.
	 */
	private static void populateClariionLunCounter(ClariionBaseLUN clariionLUN, ClariionLunCounter counter)
	{
		counter.setReadRequests(clariionLUN.getReadRequests());
		counter.setWriteRequests(clariionLUN.getWriteRequests());
		counter.setBlocksRead(clariionLUN.getBlocksRead());
		counter.setBlocksWritten(clariionLUN.getBlocksWritten());
		counter.setReadCacheHits(clariionLUN.getReadCacheHits());
		counter.setWriteCacheHits(clariionLUN.getWriteCacheHits());
		counter.setCumulativeReadTime(clariionLUN.getCumulativeReadTime());
		counter.setCumulativeWriteTime(clariionLUN.getCumulativeWriteTime());
		counter.setAverageReadTime(clariionLUN.getAverageReadTime());
		counter.setAverageWriteTime(clariionLUN.getAverageWriteTime());
		counter.setStripeCrossings(clariionLUN.getStripeCrossing());
		counter.setBusyTicksSpa(clariionLUN.getLunBusyTicksSPA());
		counter.setBusyTicksSpb(clariionLUN.getLunBusyTicksSPB());
		counter.setBusyTicks(clariionLUN.getLunBusyTicks());
		counter.setIdleTicksSpa(clariionLUN.getLunIdleTicksSPA());
		counter.setIdleTicksSpb(clariionLUN.getLunIdleTicksSPB());
		counter.setIdleTicks(clariionLUN.getLunIdleTicks());
		counter.setArrivalsWithNonZeroQueue(clariionLUN.getArrivalsWithNonZeroQueue());
		counter.setSumQueueLengthsByArrivals(clariionLUN.getSumQueueLengthsByArrivals());
		counter.setTotalQueueLength(clariionLUN.getTotalQueueLength());
	}

	/**
	 * SPs without an IP are skipped; counters are keyed by the SP key string, which
	 * calculateStorageNodeMeasurements reuses as the sample key.
	 */
	private static void parseStorageProcessorInfo(ClariionPerformanceCounters currentCounters, ClariionInstance clariionInstance) throws IOException, DataSourceErrorException
	{
		for (ClariionStorageProcessor csp : clariionInstance.getStorageProcessors().values())
		{
			if (csp.getIP() == null )
			{
				continue;
			}
			ClariionStorageProcessorCounter counter = new ClariionStorageProcessorCounter(csp.getKey().toString(), csp.getReadRequests(), csp.getWriteRequests(), csp.getIdleTicks(), csp.getBusyTicks());
			currentCounters.getClariionStorageProcessorCounters().put(csp.getKey().toString(), counter);
		}
	}

	/**
	 * Tallies filled by updateCounterStats; only detectCorruptedCounters reads them.
	 */
	private static class CounterStats
	{
		public int unchangedCount = 0;
		public int incrementedCount = 0;
		public int decrementedCount = 0;

		/**
		 * Example: 50 decreased out of 100 compared values returns 50.0; with nothing compared it
		 * returns 0 instead of dividing by zero.
		 */
		public double getPercentDecremented()
		{
			int totalCount = unchangedCount + incrementedCount + decrementedCount;
			if (totalCount == 0)
			{
				return 0;
			}
			return (100.0 * decrementedCount / (double)totalCount);
		}
	}

	/**
	 * A class that holds a set of counter and their related value that can be generated by the device
	 * retrieved from the device. This class supports the ability to diff two sets and return the delta
	 * between them.
	 */
	public static class ClariionPerformanceCounters
	{
		/**
		 * TreeMaps keep keys sorted; the three maps are final and filled by the parse methods
		 * through their getters.
		 */
		private final Map<String, ClariionLunCounter> clariionLunCounters = new TreeMap<String, ClariionLunCounter>();
		private final Map<String, ClariionDiskCounter> clariionDiskCounters = new TreeMap<String, ClariionDiskCounter>();
		private final Map<String, ClariionStorageProcessorCounter> clariionStorageProcessorCounters = new TreeMap<String, ClariionStorageProcessorCounter>();
		/**
		 * Stays 0 until acquireAndReport sets it after choosing the sampling time.
		 */
		private long counterQueryTimeMilliseconds = 0;

		public void setCounterQueryTimeMilliseconds(final long currentCounterQueryTime)
		{
			counterQueryTimeMilliseconds = currentCounterQueryTime;
		}

		public long getCounterQueryTimeMilliseconds()
		{
			return counterQueryTimeMilliseconds;
		}

		public Map<String, ClariionDiskCounter> getClariionDiskCounters()
		{
			return clariionDiskCounters;
		}

		public Map<String, ClariionLunCounter> getClariionLunCounters()
		{
			return clariionLunCounters;
		}

		public Map<String, ClariionStorageProcessorCounter> getClariionStorageProcessorCounters()
		{
			return clariionStorageProcessorCounters;
		}

		/**
		 * This takes the current QueryTime of this object and the query time of the provided PerformanceCounters
		 * and returns the delta of each of the disk counters, the lun counters and the query time.
		 *
		 * @param previousCounters The previous counters that will be subtracted from the current counters
		 * @return A PerformanceCounters like object with the delta amounts
		 */
		private ClariionPerformanceCounters calculateDifferenceCounters(ClariionPerformanceCounters previousCounters)
		{
			ClariionPerformanceCounters differenceCounter = new ClariionPerformanceCounters();

			// The difference object's query time is the interval length, not a timestamp;
			// acquireAndReport divides it by 1000 for seconds.
			differenceCounter.setCounterQueryTimeMilliseconds(counterQueryTimeMilliseconds - previousCounters.getCounterQueryTimeMilliseconds());

			// Only keys present in both polls get a delta, so anything new or vanished since the
			// baseline is absent from the difference.
			Set<String> commonKeys = new HashSet<String>(clariionDiskCounters.keySet());
			commonKeys.retainAll(previousCounters.getClariionDiskCounters().keySet());
			for (String diskKey : commonKeys)
			{
				ClariionDiskCounter currentCounter = clariionDiskCounters.get(diskKey);
				ClariionDiskCounter previousCounter = previousCounters.getClariionDiskCounters().get(diskKey);
				differenceCounter.getClariionDiskCounters().put(diskKey, currentCounter.getDelta(previousCounter));
			}
			
			commonKeys = new HashSet<String>(clariionLunCounters.keySet());
			commonKeys.retainAll(previousCounters.getClariionLunCounters().keySet());
			for (String lunKey : commonKeys)
			{
				ClariionLunCounter currentCounter = clariionLunCounters.get(lunKey);
				ClariionLunCounter previousCounter = previousCounters.getClariionLunCounters().get(lunKey);
				differenceCounter.getClariionLunCounters().put(lunKey, currentCounter.getDelta(previousCounter));
			}
			
			// Storage processor deltas use that class's own getDelta, where ticks are diffed like
			// plain counters.
			commonKeys = new HashSet<>(clariionStorageProcessorCounters.keySet());
			commonKeys.retainAll(previousCounters.getClariionStorageProcessorCounters().keySet());
			for (String storageProcessorKey : commonKeys)
			{
				ClariionStorageProcessorCounter currentCounter = clariionStorageProcessorCounters.get(storageProcessorKey);
				ClariionStorageProcessorCounter previousCounter = previousCounters.getClariionStorageProcessorCounters().get(storageProcessorKey);
				differenceCounter.getClariionStorageProcessorCounters().put(storageProcessorKey, currentCounter.getDelta(previousCounter));
			}
			
			return differenceCounter;
		}
	}

	/**
	 * Collects public, zero-argument getters returning primitive long that are declared on the
	 * given class itself; inherited methods are not seen. The result is a fixed-size list built
	 * once per counter class into a static field.
	 */
	private static List<Method> extractPublicGetLongMethods(Class<?> c) 
	{
		List<Method> getMethods = new ArrayList<>();
		for (Method m : c.getDeclaredMethods())
		{
			if (m.getName().startsWith("get") &&
				(m.getReturnType() == long.class) &&
				Modifier.isPublic(m.getModifiers()) &&
				(m.getParameterTypes().length == 0))
			{
				getMethods.add(m);
			}
		}
		// Arrays.asList gives a fixed-size view, so callers cannot add or remove methods from the
		// shared list.
		return Arrays.asList(getMethods.toArray(new Method[getMethods.size()]));
	}

	/**
	 * Common base for the counter types compared reflectively by detectCorruptedCounters.
	 */
	private static abstract class ClariionCounter
	{
		public abstract Iterable<Method> getLongCounterGetMethods();
	}

	/**
	 * This class represents a set of counters and values for a single LUN. It also provides a
	 * method to return the delta counters indicating the difference between this object's counters
	 * and another instance of ClariionLunCounter
	 */
	private static class ClariionLunCounter extends ClariionCounter
	{
		/**
		 * Built at class initialization from the getters below; getLunNumber and
		 * getTotalQueueLength are excluded because they do not return long.
		 */
		private final static List<Method> LONG_COUNTER_GET_METHODS = extractPublicGetLongMethods(ClariionLunCounter.class);
		/**
		 * Every counter defaults to -1, meaning not reported, which the delta and rate code treat
		 * as unknown.
		 */
		private long readRequests = -1;
		private long writeRequests = -1;
		private long blocksRead = -1;
		private long blocksWritten = -1;
		private long readCacheHits = -1;
		private long writeCacheHits = -1;
		private long cumulativeReadTime = -1;
		private long cumulativeWriteTime = -1;
		private long averageReadTime = -1;
		private long averageWriteTime = -1;
		private final String lunNumber;
		private long stripeCrossings = -1;

		private long busyTicks = -1;
		private long busyTicksSpa = -1;
		private long busyTicksSpb = -1;

		private long idleTicks = -1;
		private long idleTicksSpa = -1;
		private long idleTicksSpb = -1;

		private long arrivalsWithNonZeroQueue = -1;

		private long sumQueueLengthsByArrivals = -1;
		/**
		 * Unlike the long fields, this double defaults to 0.0 rather than -1.
		 */
		private double totalQueueLength;

		/**
		 * All counters start at -1; the parse methods then set each field through
		 * populateClariionLunCounter.
		 */
		public ClariionLunCounter(String lunNumber)
		{
			this.lunNumber = lunNumber;
		}

		@Override
		public Iterable<Method> getLongCounterGetMethods()
		{
			return LONG_COUNTER_GET_METHODS;
		}

		/**
		 * This returns a new ClariionLunCounter object with it's counter values being equal to the difference between
		 * this counters values and the previousCounter provided.
		 *
		 * @param previousCounter The counters that will be subtracted from the counters of this object.
		 *
		 * @return a new ClariionLunCounter object with the difference.
		 */
		public ClariionLunCounter getDelta(ClariionLunCounter previousCounter)
		{
			// Monotonic counters use calculateDeltaCounter, so any decrease or unknown value gives
			// -1 for that field.
			final long readRequests = calculateDeltaCounter(getReadRequests(), previousCounter.getReadRequests());
			final long writeRequests = calculateDeltaCounter(getWriteRequests(), previousCounter.getWriteRequests());
			final long blocksRead = calculateDeltaCounter(getBlocksRead(), previousCounter.getBlocksRead());
			final long blocksWritten = calculateDeltaCounter(getBlocksWritten(), previousCounter.getBlocksWritten());
			final long readCacheHits = calculateDeltaCounter(getReadCacheHits(), previousCounter.getReadCacheHits());
			final long writeCacheHits = calculateDeltaCounter(getWriteCacheHits(), previousCounter.getWriteCacheHits());
			final long cumulativeReadTime = calculateDeltaCounter(getCumulativeReadTime(), previousCounter.getCumulativeReadTime());
			final long cumulativeWriteTime = calculateDeltaCounter(getCumulativeWriteTime(), previousCounter.getCumulativeWriteTime());
			// Average times are levels, not counters: the delta keeps the current ones.
			final long averageReadTime = getAverageReadTime();
			final long averageWriteTime = getAverageWriteTime();
			// Tick fields below use calculateDeltaTicks, which tolerates a 32-bit rollover, unlike
			// the request and block counters above.
			final long stripeCrossings = calculateDeltaCounter(getStripeCrossings(), previousCounter.getStripeCrossings());

			final long lunBusyTicksSPA = calculateDeltaTicks(getBusyTicksSpa(), previousCounter.getBusyTicksSpa());
			final long lunBusyTicksSPB = calculateDeltaTicks(getBusyTicksSpb(), previousCounter.getBusyTicksSpb());
			final long lunBusyTicks = calculateDeltaTicks(getBusyTicks(), previousCounter.getBusyTicks());

			final long lunIdleTicksSPA = calculateDeltaTicks(getIdleTicksSpa(), previousCounter.getIdleTicksSpa());
			final long lunIdleTicksSPB = calculateDeltaTicks(getIdleTicksSpb(), previousCounter.getIdleTicksSpb());
			final long lunIdleTicks = calculateDeltaTicks(getIdleTicks(), previousCounter.getIdleTicks());

			final long arrivalsWithNonZeroQueue = calculateDeltaCounter(getArrivalsWithNonZeroQueue(), previousCounter.getArrivalsWithNonZeroQueue());
			final long sumQueueLengthsByArrivals = calculateDeltaCounter(getSumQueueLengthsByArrivals(), previousCounter.getSumQueueLengthsByArrivals());
			// The queue length is truncated to long before the delta and stored back as a double.
			final double totalQueueLength = calculateDeltaCounter((long) getTotalQueueLength(), (long) previousCounter.getTotalQueueLength());

			// The delta keeps the LUN number, which matches the map key it is stored under.
			ClariionLunCounter deltaCounter = new ClariionLunCounter(previousCounter.getLunNumber());
			deltaCounter.setReadRequests(readRequests);
			deltaCounter.setWriteRequests(writeRequests);
			deltaCounter.setBlocksRead(blocksRead);
			deltaCounter.setBlocksWritten(blocksWritten);
			deltaCounter.setReadCacheHits(readCacheHits);
			deltaCounter.setWriteCacheHits(writeCacheHits);
			deltaCounter.setCumulativeReadTime(cumulativeReadTime);
			deltaCounter.setCumulativeWriteTime(cumulativeWriteTime);
			deltaCounter.setAverageReadTime(averageReadTime);
			deltaCounter.setAverageWriteTime(averageWriteTime);

			deltaCounter.setStripeCrossings(stripeCrossings);
			deltaCounter.setBusyTicksSpa(lunBusyTicksSPA);
			deltaCounter.setBusyTicksSpb(lunBusyTicksSPB);
			deltaCounter.setBusyTicks(lunBusyTicks);
			deltaCounter.setIdleTicksSpa(lunIdleTicksSPA);
			deltaCounter.setIdleTicksSpb(lunIdleTicksSPB);
			deltaCounter.setIdleTicks(lunIdleTicks);
			deltaCounter.setArrivalsWithNonZeroQueue(arrivalsWithNonZeroQueue);
			deltaCounter.setSumQueueLengthsByArrivals(sumQueueLengthsByArrivals);
			deltaCounter.setTotalQueueLength(totalQueueLength);

			return deltaCounter;
		}

		/**
		 * Each public long getter in this class is in LONG_COUNTER_GET_METHODS and is compared
		 * between polls by the corruption check.
		 */
		public long getReadRequests()
		{
			return readRequests;
		}

		public long getWriteRequests()
		{
			return writeRequests;
		}

		public long getBlocksRead()
		{
			return blocksRead;
		}

		public long getBlocksWritten()
		{
			return blocksWritten;
		}

		public long getReadCacheHits()
		{
			return readCacheHits;
		}

		public long getWriteCacheHits()
		{
			return writeCacheHits;
		}

		public long getCumulativeReadTime()
		{
			return cumulativeReadTime;
		}

		public long getCumulativeWriteTime()
		{
			return cumulativeWriteTime;
		}

		/**
		 * Returns String, so it is not picked up by extractPublicGetLongMethods.
		 */
		public String getLunNumber()
		{
			return lunNumber;
		}

		public void setReadRequests(long readRequests)
		{
			this.readRequests = readRequests;
		}

		public void setWriteRequests(long writeRequests)
		{
			this.writeRequests = writeRequests;
		}

		public void setBlocksRead(long blocksRead)
		{
			this.blocksRead = blocksRead;
		}

		public void setBlocksWritten(long blocksWritten)
		{
			this.blocksWritten = blocksWritten;
		}

		public void setReadCacheHits(long readCacheHits)
		{
			this.readCacheHits = readCacheHits;
		}

		public void setWriteCacheHits(long writeCacheHits)
		{
			this.writeCacheHits = writeCacheHits;
		}

		public void setCumulativeReadTime(long cumulativeReadTime)
		{
			this.cumulativeReadTime = cumulativeReadTime;
		}

		public void setCumulativeWriteTime(long cumulativeWriteTime)
		{
			this.cumulativeWriteTime = cumulativeWriteTime;
		}

		public long getStripeCrossings()
		{
			return stripeCrossings;
		}

		public void setStripeCrossings(long stripeCrossings)
		{
			this.stripeCrossings = stripeCrossings;
		}

		public void setBusyTicks(long busyTicks)
		{
			this.busyTicks = busyTicks;
		}

		public void setIdleTicks(long idleTicks)
		{
			this.idleTicks = idleTicks;
		}

		public long getBusyTicks()
		{
			return busyTicks;
		}

		public long getIdleTicks()
		{
			return idleTicks;
		}

		public void setBusyTicksSpa(long busyTicksSpa)
		{
			this.busyTicksSpa = busyTicksSpa;
		}

		public void setBusyTicksSpb(long busyTicksSpb)
		{
			this.busyTicksSpb = busyTicksSpb;
		}

		public void setIdleTicksSpa(long idleTicksSpa)
		{
			this.idleTicksSpa = idleTicksSpa;
		}

		public void setIdleTicksSpb(long idleTicksSpb)
		{
			this.idleTicksSpb = idleTicksSpb;
		}

		public void setArrivalsWithNonZeroQueue(long arrivalsWithNonZeroQueue)
		{
			this.arrivalsWithNonZeroQueue = arrivalsWithNonZeroQueue;
		}

		public void setSumQueueLengthsByArrivals(long sumQueueLengthsByArrivals)
		{
			this.sumQueueLengthsByArrivals = sumQueueLengthsByArrivals;
		}

		public void setTotalQueueLength(double totalQueueLength)
		{
			this.totalQueueLength = totalQueueLength;
		}

		public long getBusyTicksSpa()
		{
			return busyTicksSpa;
		}

		public long getBusyTicksSpb()
		{
			return busyTicksSpb;
		}

		public long getIdleTicksSpa()
		{
			return idleTicksSpa;
		}

		public long getIdleTicksSpb()
		{
			return idleTicksSpb;
		}

		public long getArrivalsWithNonZeroQueue()
		{
			return arrivalsWithNonZeroQueue;
		}

		public long getSumQueueLengthsByArrivals()
		{
			return sumQueueLengthsByArrivals;
		}

		/**
		 * Returns double, so this value takes no part in the corruption check.
		 */
		public double getTotalQueueLength()
		{
			return totalQueueLength;
		}

		/**
		 * As a public long getter this is compared by the corruption check, even though getDelta
		 * copies the current value instead of subtracting.
		 */
		public long getAverageReadTime()
		{
			return averageReadTime;
		}

		public void setAverageReadTime(long averageReadTime)
		{
			this.averageReadTime = averageReadTime;
		}

		public long getAverageWriteTime()
		{
			return averageWriteTime;
		}

		public void setAverageWriteTime(long averageWriteTime)
		{
			this.averageWriteTime = averageWriteTime;
		}
	}

	/**
	 * This class represents a set of counters and values for a single Disk. It also provides a
	 * method to return the delta counters indicating the difference between this object's counters
	 * and another instance of ClariionDiskCounter
	 */
	private static class ClariionDiskCounter extends ClariionCounter
	{
		/**
		 * Built from the six long getters of this class: read and write requests, read and write
		 * KB, busy and idle ticks.
		 */
		private static final List<Method> LONG_COUNTER_GET_METHODS = extractPublicGetLongMethods(ClariionDiskCounter.class);

		/**
		 * -1 marks an unknown value, as in the LUN counter; the constructor overwrites every
		 * field.
		 */
		private long readRequests = -1;
		private long writeRequests = -1;
		private long KBsRead = -1;
		private long KBsWritten = -1;
		private long idleTicks = -1;
		private long busyTicks = -1;

		private final String diskName;

		/**
		 * Both parseDiskInfo and getDelta construct through here, passing idle ticks before busy
		 * ticks.
		 */
		public ClariionDiskCounter(String diskName, long readRequests, long writeRequests, long readKB, long writeKB, long idleTicks, long busyTicks)
		{
			this.diskName = diskName;
			this.readRequests = readRequests;
			this.writeRequests = writeRequests;
			this.KBsRead = readKB;
			this.KBsWritten = writeKB;
			this.setIdleTicks(idleTicks);
			this.setBusyTicks(busyTicks);
		}

		@Override
		public Iterable<Method> getLongCounterGetMethods()
		{
			return LONG_COUNTER_GET_METHODS;
		}

		/*
		 * This returns a new ClariionDiskCounter object with it's counter values being equal to the difference between
		 * this counters values and the previousCounter provided.
		 *
		 * @param previousDiskCounter The counters that will be subtracted from the counters of this object.
		 * @return a new ClariionDiskCounter object with the difference.
		 */
		ClariionDiskCounter getDelta(ClariionDiskCounter previousDiskCounter)
		{
			// Request and KB counters use the plain delta: a decrease yields -1.
			final long readRequests = calculateDeltaCounter(this.getReadRequests(), previousDiskCounter.getReadRequests());
			final long writeRequests = calculateDeltaCounter(this.getWriteRequests(), previousDiskCounter.getWriteRequests());
			final long KBsRead = calculateDeltaCounter(this.getKBsRead(), previousDiskCounter.getKBsRead());
			final long KBsWritten = calculateDeltaCounter(this.getKBsWritten(), previousDiskCounter.getKBsWritten());
			// Disk ticks use the rollover-aware delta.
			final long idleTicks = calculateDeltaTicks(this.getIdleTicks(), previousDiskCounter.getIdleTicks());
			final long busyTicks = calculateDeltaTicks(this.getBusyTicks(), previousDiskCounter.getBusyTicks());

			// The disk name carries over unchanged so the delta keeps its map key and sample key.
			return new ClariionDiskCounter(diskName, readRequests, writeRequests, KBsRead, KBsWritten, idleTicks, busyTicks);
		}

		public long getReadRequests()
		{
			return this.readRequests;
		}

		public long getWriteRequests()
		{
			return this.writeRequests;
		}

		public long getKBsRead()
		{
			return KBsRead;
		}

		public long getKBsWritten()
		{
			return KBsWritten;
		}

		public void setBusyTicks(long busyTicks)
		{
			this.busyTicks = busyTicks;
		}

		public void setIdleTicks(long idleTicks)
		{
			this.idleTicks = idleTicks;
		}

		public long getBusyTicks()
		{
			return busyTicks;
		}

		public long getIdleTicks()
		{
			return idleTicks;
		}

		/**
		 * Returns String, so it is not part of the reflected getter list.
		 */
		public String getDiskName()
		{
			return diskName;
		}
	}

	/**
	 * A little bit of logic here to make sure we don't send out bad data because it's the
	 * first fetch or the array is acting up
	 *
	 * @param currentCounterValue
	 * @param previousCounterValue
	 * @return returns the difference between the current and previous amount
	 */
	private static long calculateDeltaCounter(long currentCounterValue, long previousCounterValue)
	{
		// Returns the difference only when both values are known and the counter did not go
		// backwards; otherwise -1. Example: 100 then 250 gives 150; 100 then 90 gives -1.
		if (currentCounterValue >= 0L && previousCounterValue >= 0L && currentCounterValue >= previousCounterValue)
		{
			return currentCounterValue - previousCounterValue;
		}
		return -1L;
	}

	/**
	 * Like calculateDeltaCounter, but a decrease between two values that both fit in 32 unsigned
	 * bits is read as one wrap past 2^32.
	 */
	private static long calculateDeltaTicks(long currentCounterValue, long previousCounterValue)
	{

		/*
		 * A tick counter smaller than its previous value is assumed to have rolled over
		 * a 32 bit value, provided both values fit in 32 bits.
		 */
		if (currentCounterValue >= 0L && previousCounterValue >= 0L)
		{
			// Equal values give 0, a valid delta for an idle interval.
			if (currentCounterValue >= previousCounterValue)
			{
				return currentCounterValue - previousCounterValue;
			}
			// counter reset, try to use rollover (i.e. assume it's a 32 bit value) if both are 32-bit values
			else if ((is32BitUnsignedValue(currentCounterValue) && is32BitUnsignedValue(previousCounterValue)))
			{
				// Example: previous 4,294,967,000 and current 500 give 4,294,967,296 -
				// 4,294,967,000 + 500 = 796.
				return TWO_POW_32 - previousCounterValue + currentCounterValue;
			}
		}
		// Reached for a negative input, or a decrease where either value is at or above 2^32.
		return -1L;
	}

	/**
	 * True for 0 through 2^32 - 1.
	 */
	private static boolean is32BitUnsignedValue(final long value)
	{
		return (value >= 0) && (value < TWO_POW_32);
	}

	/**
	 * MBean accessor for debugPerformance.
	 */
	@Override
	public boolean isDebugPerformance()
	{
		return debugPerformance;
	}

	@Override
	public void setDebugPerformance(boolean debugPerformance)
	{
		this.debugPerformance = debugPerformance;
	}

	/**
	 * Does not extend ClariionCounter, so storage processor values are never part of the
	 * corruption check.
	 */
	private static class ClariionStorageProcessorCounter
	{
		private long readRequests = -1;
		private long writeRequests = -1;
		private long idleTicks = -1;
		private long busyTicks = -1;

		/**
		 * The SP key string, also used as the map key and as the storage-node sample key.
		 */
		private final String spKey;

		public ClariionStorageProcessorCounter(String spKey, long readRequests, long writeRequests, long idleTicks, long busyTicks)
		{
			this.spKey = spKey;
			this.readRequests = readRequests;
			this.writeRequests = writeRequests;
			this.idleTicks = idleTicks;
			this.busyTicks = busyTicks;
		}

		/**
		 * Diffs all four values with calculateDeltaCounter, so here a tick decrease gives -1
		 * instead of a rollover value.
		 */
		ClariionStorageProcessorCounter getDelta(ClariionStorageProcessorCounter previousSPCounter)
		{
			final long readRequests = calculateDeltaCounter(getReadRequests(), previousSPCounter.getReadRequests());
			final long writeRequests = calculateDeltaCounter(getWriteRequests(), previousSPCounter.getWriteRequests());
			// Argument order in the constructor call below is read, write, idle, busy, matching
			// the constructor.
			final long idleTicks = calculateDeltaCounter(getIdleTicks(), previousSPCounter.getIdleTicks());
			final long busyTicks = calculateDeltaCounter(getBusyTicks(), previousSPCounter.getBusyTicks());

			return new ClariionStorageProcessorCounter(spKey, readRequests, writeRequests, idleTicks, busyTicks);
		}

		public long getReadRequests()
		{
			return readRequests;
		}

		public long getWriteRequests()
		{
			return writeRequests;
		}

		public long getIdleTicks()
		{
			return idleTicks;
		}

		public long getBusyTicks()
		{
			return busyTicks;
		}

		public String getStorageProcessorKey()
		{
			return spKey;
		}
	}
}
