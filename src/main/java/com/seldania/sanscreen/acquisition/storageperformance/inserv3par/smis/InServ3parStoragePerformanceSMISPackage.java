/*
 * Polls an SMI-S provider for 3PAR array statistics and turns their cumulative counters into
 * per-interval rates for volumes, disks, storage pools, the whole storage and controller nodes.
 * doArrayPerformance logs in, checks the user's domains and picks out the arrays whose name
 * matches a foundation storage name. acquireArray parses each array's statistics and hands them to
 * the report methods, which compare each counter with the raw sample kept from the previous poll,
 * report the derived samples and feed transformers that build storage and pool samples. The
 * previous-sample maps are rebuilt on every report call, so an element first seen in a poll only
 * gives a rate on the next one. doTest only pings the host and tries a login.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.soltevo.oci.platform.common.interfaces.data.performance.RawSample;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.inserv.Inserv3parCliFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.smis.SMISClient;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.performance.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.BooleanMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.config.InServ3parStoragePerformanceSMISConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.parsers.StatisticsParser;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStorageSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerVolumeSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.transformer.InServ3parStoragePoolDiskTransformer;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.transformer.InServ3parStorageTransformerFromVolume;
import com.seldania.sanscreen.acquisition.util.common.DataSourceTestUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.wbem.WBEMException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Binds the standard package to the 3PAR CLI foundation summary. That summary supplies the storage
 * names, volume names, disk cage positions, node UUIDs, pool-to-disk mapping and user-to-domain
 * map used below.
 */
public class InServ3parStoragePerformanceSMISPackage
		extends
		StandardStoragePerformancePackage<InServ3parStoragePerformanceSMISConfiguration, Storage.StorageKey, Inserv3parCliFoundationSummaryData> {

	private static final Logger logger = Logger.getLogger(InServ3parStoragePerformanceSMISPackage.class);

	/**
	 * Each metadata constant pairs an element type with its sample class. Every ServerSampleSet
	 * built in this class is created with one of these five constants.
	 */
	public static final SampleMetadata<InServ3parServerDiskSample> SERVER_DISK_SAMPLE_METADATA = new SampleMetadata<InServ3parServerDiskSample>(ElementType.DISK,
			InServ3parServerDiskSample.class);

	public static final SampleMetadata<InServ3parServerVolumeSample> SERVER_VOLUME_SAMPLE_METADATA = new SampleMetadata<InServ3parServerVolumeSample>(ElementType.VOLUME,
			InServ3parServerVolumeSample.class);
	public static final SampleMetadata<InServ3parServerStoragePoolDiskSample> SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA = new SampleMetadata<InServ3parServerStoragePoolDiskSample>(
			ElementType.STORAGE_POOL_DISK, InServ3parServerStoragePoolDiskSample.class);
	public static final SampleMetadata<InServ3parServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA = new SampleMetadata<InServ3parServerStorageSample>(ElementType.STORAGE,
			InServ3parServerStorageSample.class);
	public static final SampleMetadata<InServ3parServerStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA = new SampleMetadata<InServ3parServerStorageNodeSample>(
			ElementType.STORAGE_NODE, InServ3parServerStorageNodeSample.class);

	/*
	 * Clock tick interval in microseconds, refreshed per array from the
	 * SMI-S provider
	 */
	protected int clockTickInterval = 1;

	// Time the last poll finished, used for logging
	private Date lastAcquiredTime = new Date();

	/**
	 * The surrounding double quotes are part of the string value. It is passed unchanged as the
	 * profile argument to extractArrays.
	 */
	public static final String PROFILE_13 = "\"1.3.0\"";


	// Map from volume sample key to RawSample
	protected Map<String, RawSample<SMISPerformanceCounters>> lastVolumeSamples = new HashMap<>();
	// Map from disk sample key to RawSampleWrapper
	protected Multimap<String, RawSampleWrapper> lastDiskSamples = MultimapBuilder.hashKeys().treeSetValues().build();
	// Map from node uuid to RawSample
	protected Map<String, RawSample<SMISPerformanceCounters>> lastNodeSamples = new HashMap<>();

	/**
	 * Holds no state of its own beyond the field defaults. The SMI-S client is created per poll
	 * and per test, not here.
	 */
	public InServ3parStoragePerformanceSMISPackage(BaseDataSource dataSource, InServ3parStoragePerformanceSMISConfiguration configuration,
			DataSourceSampleListener sampleListener, PerformanceUpdateListener performanceUpdateListener, ClockSynchronizer clockSynchronizer) {
		super(dataSource, configuration, sampleListener, performanceUpdateListener, clockSynchronizer);
	}

	/**
	 * Returns only the ping result when the ping fails, so no login is tried against an
	 * unreachable host. Otherwise it returns two results, ping first and then login.
	 */
	@Override
	protected List<PackageTestResult> doTest() throws DataSourceErrorException, FrameworkException {
		InServ3parStoragePerformanceSMISConfiguration config = getConfiguration();
		PackageTestResult pingResult = DataSourceTestUtils.ping(config.getIp());
		if (pingResult.isFailed()) {
			return pingResult.asList();
		}
		// createConnection can throw when a recording file cannot be opened. It runs before the
		// try block, so no logout is needed on that path.
		SMISClient connectionPool = createConnection();
		PackageTestResult connectionResult = null;
		try {
			// A false return and a thrown exception both count as a failed login; only the
			// exception case carries a message.
			if (connectionPool.login(config.getIp(), config.getPort(), config.getProtocol(), config.getNamespace(), config.getUser(), config.getPassword())) {
				connectionResult = PackageTestResult.loginSuccessful();
			} else {
				connectionResult = PackageTestResult.loginFailed();
			}
		} catch (Exception e) {
			connectionResult = PackageTestResult.loginFailed(e.getMessage());
		} finally {
			// Runs after a failed or throwing login as well, so no session is left open by a test.
			connectionPool.logout();
		}
		return Arrays.asList(pingResult, connectionResult);
	}

	/**
	 * Each poll opens one SMI-S session, walks every array the provider returns and acquires
	 * statistics only for arrays that match foundation data. An exception from one array ends the
	 * whole poll, because none are caught inside the loop except WBEMException, which is rethrown
	 * wrapped.
	 */
	@Override
	protected void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException {
		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - Starting poll for InServ 3par Storage Performance SMI-S Package.");
		}
		// Runs before checkUser and the array loop, which both read the foundation processor's
		// performance contexts.
		getFoundationDataProcessor().synchronizeWithFoundation();
		// May throw when the configured user has an empty domain in foundation data, which stops
		// the poll before any SMI-S connection is made.
		checkUser();

		// The finally block below logs out and stamps lastAcquiredTime even when login or
		// acquisition fails.
		SMISClient smisClient = createConnection();
		try {
			connect(smisClient);
			BlockServerPerformance blockServerPerformance = new BlockServerPerformance(smisClient, getLogPrefix(), isSimulating());

			try {
				Collection<BlockServerPerformance.ArrayWrapper> arrays = blockServerPerformance.extractArrays(PROFILE_13);
				for (BlockServerPerformance.ArrayWrapper array : arrays) {
					// Must be set before acquireArray, because the volume and node conversions
					// multiply the time counters by this field. It is overwritten for each array,
					// so a value never carries over from the previous array.
					clockTickInterval = blockServerPerformance.getClockTickInterval(array.getComputerSystem());
					CIMInstance computerSystem = array.getComputerSystem();
					// Get arrayID (name) of the 3par array
					String aname = computerSystem.getProperty("Name").getValue().toString();
					aname = aname.replaceAll("\"", "");
					String hostname = computerSystem.getObjectPath().getHost();
					// Uses the two-argument getProperty overload with a null origin class; quotes
					// are stripped the same way as for Name.
					String elemName = computerSystem.getProperty("ElementName", null).getValue().toString();
					elemName = elemName.replaceAll("\"", "");
					// Throws when the provider reports no domains for the user, which aborts this
					// and every later array in the loop.
					this.checkUserDomains(getConfiguration().getUser(), array.getCurrentUserDomains());
					// Check if the discovered 3par array is known to the foundation
					if (this.shouldReportArray(hostname) || this.shouldReportArray(aname) || this.shouldReportArray(elemName)) {
						this.acquireArray(blockServerPerformance, array, tracker);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug(logPrefix + " - Skipping statistics collection for array " + array.getArrayID()
									+ ";  Was either filtered or not reported by foundation.");
						}
					}
				}
			} catch (WBEMException e) {
				// Provider-side failures during array extraction or statistics retrieval all
				// surface as RETRIEVE_DATA_FROM_DEVICE.
				throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Failed to retrieve statistics from SMIS provider",
						"Failed to retrieve statistics from SMIS provider, WBEMException: " + e.getMessage(), e);
			}
		} finally {
			lastAcquiredTime = new Date();
			smisClient.logout();
		}
	}

	/**
	 * A user missing from the foundation user-to-domain map only logs a warning and returns. A
	 * user mapped to a null or empty domain is passed on as null, so checkUserDomains throws. For
	 * example, a map entry of u1 to all passes silently, u1 to dom1 warns, and u1 to an empty
	 * string throws.
	 */
	private void checkUser() throws DataSourceErrorException {
		String user = this.getConfiguration().getUser();
		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> performanceContext = this.getFoundationDataProcessor()
				.synchronizeAndGetSingleContext();
		Inserv3parCliFoundationSummaryData foundationSummaryData = performanceContext.getFoundationSummaryData();
		if (!foundationSummaryData.getUserToDomainMap().containsKey(user)) {
			logger.warn("SMIS user " + user + " does not exist in showuser command, performance poll may or may not work properly");
			return;
		}

		String domain = foundationSummaryData.getUserToDomainMap().get(user);
		this.checkUserDomains(user, StringUtils.isEmpty(domain) ? null : new String[] { domain });
	}

	/**
	 * Throws only when there are no domains at all. Otherwise it warns unless one entry equals
	 * exactly the lowercase string all, so All or ALL would still warn.
	 */
	private void checkUserDomains(String user, String[] domains) throws DataSourceErrorException {
		if ((domains == null) || (domains.length == 0)) {
			String error = "SMIS user " + user + " does not have any domain, performance poll may not work properly";
			EnhancedErrorDetail eed = new EnhancedErrorDetail("UserDomainPrivilege.html", this.getConfiguration().getIp(), error);
			eed.addParam("user", user);
			throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error, eed);
		}

		boolean isInAllDomain = false;
		for (String d : domains) {
			if ("all".equals(d)) {
				isInAllDomain = true;
				break;
			}
		}

		if (!isInAllDomain) {
			logger.warn("SMIS user " + user + " does not have domain (all), performance poll may or may not work properly");
		}
	}

	/**
	 * Resolves the id to a storage key by storage-name match and then checks that key against the
	 * current context map. An id that matches no storage name yields false and a debug line rather
	 * than an error.
	 */
	private boolean shouldReportArray(String arrayId) throws DataSourceErrorException {
		Storage.StorageKey storagekeyForThisArray = convertToStorageKeyFrom3parArrayID(arrayId);
		if (storagekeyForThisArray == null) {
			String message = "Can not determine the storage key for the array: " + arrayId;
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + " - " + message);
			}
			return false;
		} else {
			Set<Storage.StorageKey> storageKeys = getFoundationDataProcessor().getPerformanceContextMap().keySet();
			return storageKeys.contains(storagekeyForThisArray);
		}
	}

	/**
	 * Fetches the statistics, resolves the storage key, parses every instance and reports each
	 * element kind whose parsed collection is non-empty. It finishes with a flush of the storage
	 * context. Unlike shouldReportArray, a key that cannot be resolved here is an
	 * INCONSISTENT_DATA error.
	 */
	private void acquireArray(BlockServerPerformance blockServerPerformance, BlockServerPerformance.ArrayWrapper array, TimeoutTracker tracker)
			throws DataSourceErrorException, FrameworkException {

		String arrayID = array.getArrayID();

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - About to call for statistics for array " + arrayID + " (last timestamp: "
					+ ((lastAcquiredTime != null) ? lastAcquiredTime.toString() : "Null") + ")");
		}
		// Retrieved from the computer system before the key lookup. A WBEMException here
		// propagates to doArrayPerformance, which wraps it.
		List<CIMInstance> stats = blockServerPerformance.extractStatisticsInfo(array.getComputerSystem());
		StatisticsParser parser = new StatisticsParser();

		Storage.StorageKey storageKey = convertToStorageKeyFrom3parArrayID(arrayID);
		if (storageKey == null) {
			String message = "SMIS 3par performance can't find storage key for Array: " + arrayID + " to report performance";
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
		} else {
			parser.setStorageID(storageKey.getIP());
		}

		// The key comes from an entry of this same map, so the lookup returns that entry's
		// context.
		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> storageContext = getFoundationDataProcessor().getPerformanceContextMap().get(storageKey);

		// With null statistics nothing is parsed or reported, but the flush at the end of the
		// method still runs.
		if (stats != null) {
			Date now = new Date();
			if (logger.isInfoEnabled()) {
				logger.info(logPrefix + " - Statistics acquired for array " + arrayID + " at " + now.toString());
			}
			// The parser sorts each instance into the volume, disk, LUN or node collections read
			// below.
			for (CIMInstance statisticalInstance : stats) {
				parser.parseStatistics(statisticalInstance);
			}

			if (logger.isInfoEnabled()) {
				logger.info(logPrefix + " - Statistics acquired for array " + arrayID + " volume statics size: " + parser.getVolumeStats().size());
				logger.info(logPrefix + " - Statistics acquired for array " + arrayID + " Disk statics size: " + parser.getDiskStats().size());
				logger.info(logPrefix + " - Statistics acquired for array " + arrayID + " LUN statics size: " + parser.getLunStats().size());
				logger.info(logPrefix + " - Statistics acquired for array " + arrayID + " Node statics size: " + parser.getNodeStats().size());
			}

			// Each mode is gated on its own statistics, so volume statistics are reported only
			// when the statistics for the configured mode were returned.
			if (storageContext.getFoundationSummaryData().isUseLunStats() ? !parser.getLunStats().isEmpty() : !parser.getVolumeStats().isEmpty()) {
				// isUseLunStats picks the data source: per-volume statistics, or LUN statistics
				// aggregated per volume. Both branches report the volume samples inside the called
				// method and build the same storage set, which the transformer then fills from the
				// returned volume samples.
				ServerSampleSet<InServ3parServerVolumeSample> volumeSamples;
				ServerSampleSet<InServ3parServerStorageSample> serverStorageSampleSet;
				if (!storageContext.getFoundationSummaryData().isUseLunStats()) {
					volumeSamples = reportVolumePerformanceAsMeasurements(parser.get3parStorageID(), parser.getVolumeStats(), tracker);
					serverStorageSampleSet = new ServerSampleSet<InServ3parServerStorageSample>(storageKey, SERVER_STORAGE_SAMPLE_METADATA);
				} else {
					volumeSamples = reportLunPerformanceAsMeasurements(parser.get3parStorageID(), parser.getLunStats(), tracker);
					serverStorageSampleSet = new ServerSampleSet<InServ3parServerStorageSample>(storageKey, SERVER_STORAGE_SAMPLE_METADATA);
				}
				// The volume samples have already been reported at this point; only the derived
				// storage-level samples are reported next.
				new InServ3parStorageTransformerFromVolume().transform(volumeSamples, serverStorageSampleSet, storageKey.toString());
				reportPerformance(serverStorageSampleSet, -1, storageContext, tracker);
			}
			// Disk samples are reported inside reportDiskPerformanceAsMeasurements and also
			// returned. The pool transformer uses them with the foundation pool-to-disk-id mapping
			// to build pool-level samples.
			if (!parser.getDiskStats().isEmpty()) {
				ServerSampleSet<InServ3parServerDiskSample> diskSamples = reportDiskPerformanceAsMeasurements(parser.get3parStorageID(), parser.getDiskStats(), tracker);
				ServerSampleSet<InServ3parServerStoragePoolDiskSample> storagePoolSampleSet = new ServerSampleSet<InServ3parServerStoragePoolDiskSample>(storageKey,
						SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA);
				new InServ3parStoragePoolDiskTransformer().transform(diskSamples, storageContext.getFoundationSummaryData().getStoragePoolKeyToDiskIds(), storagePoolSampleSet);
				reportPerformance(storagePoolSampleSet, -1, storageContext, tracker);
			}
			// The returned node sample set is not used further; reporting happens inside the call.
			if (!parser.getNodeStats().isEmpty()) {
				reportNodePerformanceAsMeasurements(parser.get3parStorageID(), parser.getNodeStats(), tracker);
			}
		}
		// Runs after every reportPerformance call for this array, including the case where no
		// statistics came back.
		flushPerformanceData(storageContext, tracker);
	}

	/**
	 * Snapshots and clears the previous-poll disk map, stores every current disk under
	 * storageKey-realId, and derives a sample only for disks that also had entries last poll. A
	 * disk missing from this poll drops out of the map, so it gets no rate on its next appearance
	 * either. The sample set is reported here and returned for the pool transformer.
	 */
	public final ServerSampleSet<InServ3parServerDiskSample> reportDiskPerformanceAsMeasurements(Storage.StorageKey key, Multimap<String, RawSampleWrapper> diskStats,
			TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException {
		// Rebuilt with tree-set values so each disk's wrappers keep their sorted order.
		// convertToDiskSample pairs current and previous wrappers by position in that order.
		Multimap<String, RawSampleWrapper> previousDiskSamples = MultimapBuilder.hashKeys().treeSetValues().build(lastDiskSamples);
		lastDiskSamples.clear();

		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> storageContext = getFoundationDataProcessor().getPerformanceContextMap().get(key);
		Map<String, String> diskCagePositionToIdMap = storageContext.getFoundationSummaryData().getDiskCagePositionToId();

		ServerSampleSet<InServ3parServerDiskSample> serverDiskSampleSet = new ServerSampleSet<InServ3parServerDiskSample>(key, SERVER_DISK_SAMPLE_METADATA);

		for (String diskID : diskStats.keySet()) {
			// The parsed id is translated through the foundation cage-position map before building
			// the key. This keeps samples keyed by real disk id even if the provider reports
			// positions.
			String diskRealId = getRealDiskId(diskCagePositionToIdMap, diskID);
			String diskSampleKey = createSampleKeyForPackage(key, diskRealId);
			logger.debug("reporting disk performance with sample key = " + diskSampleKey);
			Collection<RawSampleWrapper> currentRawSampleWrappers = diskStats.get(diskID);
			// Stored before the previous-entry check, so a disk seen for the first time still
			// leaves a baseline for the next poll.
			lastDiskSamples.putAll(diskSampleKey, currentRawSampleWrappers);

			Collection<RawSampleWrapper> lastRawSampleWrappers = previousDiskSamples.get(diskSampleKey);

			// No entries last poll means this is the disk's first interval, so there is nothing to
			// difference yet.
			if (lastRawSampleWrappers.isEmpty()) {
				continue;
			}

			InServ3parServerDiskSample diskSample = convertToDiskSample(currentRawSampleWrappers, lastRawSampleWrappers, diskRealId, storageContext);
			if (diskSample != null) {
				serverDiskSampleSet.addSample(diskSample);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - Report disk performance, report size = " + serverDiskSampleSet.size());
		}
		reportPerformance(serverDiskSampleSet, -1, storageContext, tracker);
		return serverDiskSampleSet;
	}

	/**
	 * Looks the id up in the map and falls back to the id itself. For example, with a map of p1 to
	 * d7, p1 returns d7 and p2 returns p2.
	 */
	private String getRealDiskId(Map<String, String> diskCagePositionToIdMap, String diskID) {
		String diskRealId;
		if (diskCagePositionToIdMap.containsKey(diskID)) {
			diskRealId = diskCagePositionToIdMap.get(diskID);
		} else {
			diskRealId = diskID;
		}
		return diskRealId;
	}

	/**
	 * Pairs the current and previous wrappers by sorted position, differences each pair, and sums
	 * the positive deltas across pairs into one disk sample. It returns null for the whole disk
	 * when the entry counts differ, when any pair has wrapped or reset, or when no time has
	 * passed. Callers only invoke it with a non-empty previous collection, so the loop runs at
	 * least once.
	 */
	private InServ3parServerDiskSample convertToDiskSample(Collection<RawSampleWrapper> currentRawSampleWrappers, Collection<RawSampleWrapper> lastRawSampleWrappers,
			String diskRealId, StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> context) throws DataSourceErrorException {
		InServ3parServerDiskSample derivedSample = new InServ3parServerDiskSample(diskRealId);
		int currentSize = currentRawSampleWrappers.size();
		int lastSize = lastRawSampleWrappers.size();

		if (currentSize != lastSize) {
			// Trying to handle possible metrics variations. Printing warning
			// log, requesting performance recording, and skip.
			logger.warn("Unexpected disk stats for disk " + diskRealId + " - current entry size: " + currentSize + ", last entry size: " + lastSize);
			// Nothing from this disk is reported, but its current entries are already stored as
			// the baseline. The next poll therefore compares against this poll's layout.
			requestRecording(1, 3);
			return null;
		}

		Iterator<RawSampleWrapper> currentIterator = currentRawSampleWrappers.iterator();
		Iterator<RawSampleWrapper> lastIterator = lastRawSampleWrappers.iterator();

		Long[] kbytesReadList = new Long[currentSize];
		Long[] kbytesWrittenList = new Long[currentSize];
		Long[] readIOsList = new Long[currentSize];
		Long[] writeIOsList = new Long[currentSize];
		// Taken from the first pair only and reused for every later pair of the same disk.
		Long elapsedTimeMs = null;
		int i = 0;
		while (currentIterator.hasNext()) {
			RawSample<SMISPerformanceCounters> currentRawSample = currentIterator.next().getRawSample();
			RawSample<SMISPerformanceCounters> lastRawSample = lastIterator.next().getRawSample();
			SMISPerformanceCounters lastSample = lastRawSample.getCounters();
			SMISPerformanceCounters currentSample = currentRawSample.getCounters();
			// Computed before the elapsed-time check, so a wrapped counter is reported as a wrap
			// even when the timestamps also did not advance.
			SMISPerformanceCounters deltaCounter = currentSample.getDelta(lastSample);
			if (deltaCounter.hasWrappedOrReset()) {
				if (logger.isDebugEnabled()) {
					logger.debug(logPrefix + " - Skipping " + derivedSample.getKey() + " due to counter wrap/reset.");
				}

				return null;
			}
			if (elapsedTimeMs == null) {
				elapsedTimeMs = getElapsedTimeMs(lastSample, currentSample);
			}
			// No time has passed since the last sample, so there is nothing new to report
			if ((elapsedTimeMs == null) || (elapsedTimeMs <= 0)) {
				if (logger.isDebugEnabled()) {
					logger.debug(logPrefix + " - Skipping " + diskRealId + " as there is no new sample collected.");
				}
				return null;
			}
			// Stored at index i, which advances only for pairs that pass both checks. Since any
			// failing pair returns early, every slot is filled once the loop ends.
			kbytesReadList[i] = deltaCounter.getKbytesRead();
			kbytesWrittenList[i] = deltaCounter.getKbytesWritten();
			readIOsList[i] = deltaCounter.getReadIOs();
			writeIOsList[i] = deltaCounter.getWriteIOs();
			i++;
		}

		Long kbytesRead = PerformanceUtils.sumPositive(kbytesReadList);
		Long kbytesWritten = PerformanceUtils.sumPositive(kbytesWrittenList);
		Long readIOs = PerformanceUtils.sumPositive(readIOsList);
		Long writeIOs = PerformanceUtils.sumPositive(writeIOsList);

		// Each rate is null when its summed delta is null, so the setters below can receive null.
		Double readThroughputMBPS = ((kbytesRead != null) && (elapsedTimeMs != null)) ? PerformanceUtils.throughputMbps(kbytesRead.doubleValue(), ByteUnit.KB_1024, elapsedTimeMs.doubleValue(),
				TimeUnit.MILLISECONDS) : null;
		Double writeThroughputMBPS = ((kbytesWritten != null) && (elapsedTimeMs != null)) ? PerformanceUtils.throughputMbps(kbytesWritten.doubleValue(), ByteUnit.KB_1024, elapsedTimeMs.doubleValue(),
				TimeUnit.MILLISECONDS) : null;
		Double readIOPS = ((readIOs != null) && (elapsedTimeMs != null)) ? PerformanceUtils.ratePs(readIOs.doubleValue(), elapsedTimeMs.doubleValue(), TimeUnit.MILLISECONDS) : null;

		Double writeIOPS = ((writeIOs != null) && (elapsedTimeMs != null)) ? PerformanceUtils.ratePs(writeIOs.doubleValue(), elapsedTimeMs.doubleValue(), TimeUnit.MILLISECONDS) : null;
		derivedSample.setReadThroughput(readThroughputMBPS);
		derivedSample.setWriteThroughput(writeThroughputMBPS);
		derivedSample.setReadIops(readIOPS);
		derivedSample.setWriteIops(writeIOPS);
		return derivedSample;
	}

	/**
	 * Returns null when either acquire time is missing; otherwise the difference in milliseconds,
	 * which is negative if the newer time is earlier. For example, a previous time of 10:00:00 and
	 * a current time of 10:05:00 give 300000. Callers treat null and values of zero or less as no
	 * new sample.
	 */
	private Long getElapsedTimeMs(SMISPerformanceCounters lastSample, SMISPerformanceCounters currentSample) {
		if ((currentSample.getAcquireTime() == null) || (lastSample.getAcquireTime() == null)) {
			return null;
		}
		return currentSample.getAcquireTime().getTime() - lastSample.getAcquireTime().getTime();
	}

	/**
	 * Walks the sorted context map and compares each storage name with the array id after trimming
	 * both ends, case-sensitively, returning the key of the first match. A null storage name on an
	 * entry reached before a match ends the search with null, regardless of later entries.
	 */
	private Storage.StorageKey convertToStorageKeyFrom3parArrayID(String arrayId) {
		SortedMap<Storage.StorageKey, StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData>> storageContextMap = this.getFoundationDataProcessor()
				.getPerformanceContextMap();
		for (Map.Entry<Storage.StorageKey, StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData>> entry : storageContextMap.entrySet()) {
			String storageName = entry.getValue().getFoundationSummaryData().getStorageName();
			if (storageName == null) {
				return null;
			} else {
				if (storageName.trim().equals(arrayId.trim())) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Prefixes the element id with the storage key's string form, so the shared last-sample maps
	 * keep ids from different storages apart. For example, a key printing as K and a volume v1
	 * give K-v1.
	 */
	private String createSampleKeyForPackage(final Storage.StorageKey storageKey, final String key) {
		return storageKey + "-" + key;
	}

	/**
	 * Keeps only volumes present in the foundation inventory, stores each as the next baseline,
	 * and derives a sample when the same key had a baseline last poll. Volumes outside the
	 * inventory are neither reported nor stored, so they get no baseline. The map is shared with
	 * the LUN path, which stores LUN keys in it instead.
	 */
	public final ServerSampleSet<InServ3parServerVolumeSample> reportVolumePerformanceAsMeasurements(Storage.StorageKey key,
			Collection<RawSample<SMISPerformanceCounters>> absoluteVolCountersList, TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException {
		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> ctx = getFoundationDataProcessor().getPerformanceContextMap().get(key);
		if (ctx == null) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Reporting volume performance to unknown storage : " + key, null);
		}

		// Copied before clearing, so lookups below see only the previous poll's values while the
		// field fills with this poll's.
		Map<String, RawSample<SMISPerformanceCounters>> previousVolumeSamples = new HashMap<>(lastVolumeSamples);
		lastVolumeSamples.clear();

		ServerSampleSet<InServ3parServerVolumeSample> serverVolumeSampleSet = new ServerSampleSet<InServ3parServerVolumeSample>(key, SERVER_VOLUME_SAMPLE_METADATA);

		for (RawSample<SMISPerformanceCounters> currentRawSample : absoluteVolCountersList) {
			Set<String> volumeNames = ctx.getFoundationSummaryData().getVolumeNames();
			if (!volumeNames.contains(currentRawSample.getKey())) {
				if (logger.isDebugEnabled()) {
					logger.debug(logPrefix + " - Skip reporting performance for volume " + currentRawSample.getKey() + " since it is not in inventory");
				}
				continue;
			}
			String volumeSampleKey = createSampleKeyForPackage(key, currentRawSample.getKey());
			logger.debug(logPrefix + " - Reporting volume performance with sample key = " + volumeSampleKey);
			// Stored before the previous-sample check, so a first-seen volume still gets a
			// baseline.
			lastVolumeSamples.put(volumeSampleKey, currentRawSample);
			RawSample<SMISPerformanceCounters> lastRawSample = previousVolumeSamples.get(volumeSampleKey);
			if (lastRawSample == null) {
				continue;
			}
			InServ3parServerVolumeSample volumeSample = convertToVolumeSample(currentRawSample.getKey(), currentRawSample, lastRawSample);
			if (volumeSample != null) {
				serverVolumeSampleSet.addSample(volumeSample);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - Report volume performance, report size = " + serverVolumeSampleSet.size());
		}
		reportPerformance(serverVolumeSampleSet, -1, ctx, tracker);

		return serverVolumeSampleSet;
	}

	/**
	 * Rejects the pair when any raw read, write or I/O counter went down, or when the interval is
	 * under one whole second. It then turns counter deltas into IOPS, MB/s, cache-hit percentages
	 * and millisecond response times. Response times fall back to 0 rather than null when requests
	 * or time are not positive.
	 */
	private InServ3parServerVolumeSample convertToVolumeSample(String volumeKey, RawSample<SMISPerformanceCounters> currentRawSample,
			RawSample<SMISPerformanceCounters> lastRawSample) throws DataSourceErrorException {
		InServ3parServerVolumeSample derivedSample = new InServ3parServerVolumeSample(volumeKey);
		SMISPerformanceCounters lastSample = lastRawSample.getCounters();
		SMISPerformanceCounters currentSample = currentRawSample.getCounters();

		if (((currentSample.getKbytesRead() - lastSample.getKbytesRead()) < 0)
				|| ((currentSample.getKbytesWritten() - lastSample.getKbytesWritten()) < 0)
				|| ((currentSample.getReadIOs() - lastSample.getReadIOs()) < 0) || ((currentSample.getWriteIOs() - lastSample.getWriteIOs()) < 0)) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + " - Skipping " + lastRawSample.getKey() + " due to counter wrap/reset.");
			}

			return null;
		}

		// The millisecond difference divided by 1000 is integer division, truncated before
		// widening to double. For example, 1999 ms becomes 1 second, and 999 ms becomes 0, which
		// is then skipped below.
		double currentVolumeTimeSpanSeconds = (currentSample.getAcquireTime().getTime() - lastSample.getAcquireTime().getTime()) / 1000;
		if (currentVolumeTimeSpanSeconds <= 0) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + " - Current timestamp from server is less than previous timestamp");
			}
			return null;
		}

		// The four raw counters checked above can be safely subtracted at this point; the delta
		// also carries the hit and time counters used below.
		SMISPerformanceCounters deltaCounter = currentSample.getDelta(lastSample);

		// Obtain counter deltas
		Double readRequests = PerformanceUtils.toPositiveDouble(deltaCounter.getReadIOs());
		// All deltas go through toPositiveDouble before use, and the null checks below let a
		// missing delta give a null rate rather than an exception.
		Double writeRequests = PerformanceUtils.toPositiveDouble(deltaCounter.getWriteIOs());
		Double readCacheHits = PerformanceUtils.toPositiveDouble(deltaCounter.getReadHitIOs());
		Double writeCacheHits = PerformanceUtils.toPositiveDouble(deltaCounter.getWriteHitIOs());

		// Used only as the denominator for the total cache-hit ratio and total response time.
		Double totalIORequests = PerformanceUtils.sumPositive(readRequests, writeRequests);

		// For example, a read delta of 6000 I/Os over a 60-second span gives 100 read IOPS.
		Double readIOPS = (readRequests != null) ? (readRequests.doubleValue() / currentVolumeTimeSpanSeconds) : null;
		Double writeIOPS = (writeRequests != null) ? (writeRequests.doubleValue() / currentVolumeTimeSpanSeconds) : null;

		Double kbytesRead = PerformanceUtils.toPositiveDouble(deltaCounter.getKbytesRead());
		Double kbytesWritten = PerformanceUtils.toPositiveDouble(deltaCounter.getKbytesWritten());

		// Kilobytes are divided by 1024 to give megabytes per second; for example, 61440 KB over
		// 60 seconds gives 1.0.
		Double readThroughputMB = (kbytesRead != null) ? (kbytesRead.doubleValue() / (1024 * currentVolumeTimeSpanSeconds)) : null;
		Double writeThroughputMB = (kbytesWritten != null) ? (kbytesWritten.doubleValue() / (1024 * currentVolumeTimeSpanSeconds)) : null;

		// Hit counts are taken over the matching request counts; the total uses the summed hits
		// over the summed requests.
		Double readCacheHitRatio = PerformanceUtils.percentRatio(readCacheHits, readRequests);
		Double writeCacheHitRatio = PerformanceUtils.percentRatio(writeCacheHits, writeRequests);
		Double totalCacheHitRatio = PerformanceUtils.percentRatio(PerformanceUtils.sumPositive(readCacheHits, writeCacheHits), totalIORequests);

		// Response stats derived from absolute counters:
		double cumulativeReadTimeMicroSec = deltaCounter.getReadTimeCounter() * clockTickInterval; // microseconds
		// The time counters count clock ticks; multiplying by the per-array clockTickInterval
		// converts them to microseconds.
		double cumulativeWriteTimeMicroSec = deltaCounter.getWriteTimeCounter() * clockTickInterval; // microseconds

		// Total microseconds divided by 1000, then by the request count, gives milliseconds per
		// I/O. For example, a counter delta of 300000 with a tick of 1 over 6000 reads gives 300
		// ms in total and 0.05 ms per read.
		Double readResponseTimeMillisec = (PerformanceUtils.isPositive(readRequests) && PerformanceUtils.isPositive(cumulativeReadTimeMicroSec)) ? (cumulativeReadTimeMicroSec
				/ 1000D / readRequests.doubleValue()) : 0D;
		Double writeResponseTimeMillisec = (PerformanceUtils.isPositive(writeRequests) && PerformanceUtils.isPositive(cumulativeWriteTimeMicroSec)) ? (cumulativeWriteTimeMicroSec
				/ 1000D / writeRequests.doubleValue()) : 0D;
		Double totalResponseTimeMillisec = (PerformanceUtils.isPositive(totalIORequests) && PerformanceUtils.isPositive(cumulativeReadTimeMicroSec + cumulativeWriteTimeMicroSec)) ? ((cumulativeReadTimeMicroSec + cumulativeWriteTimeMicroSec)
				/ 1000D / totalIORequests.doubleValue()) : 0D;

		// in case of some times the interval for collection is huge then time
		// calculated by above logic
		// leading to high latency so skip it.
		if (readResponseTimeMillisec > Integer.MAX_VALUE) {
			// Cleared to null rather than capped, so the sample carries no read latency this
			// interval; the write and total checks below do the same. A zero value means no I/O,
			// while null means the value was dropped.
			readResponseTimeMillisec = null;
		}

		if (writeResponseTimeMillisec > Integer.MAX_VALUE) {
			writeResponseTimeMillisec = null;
		}

		if (totalResponseTimeMillisec > Integer.MAX_VALUE) {
			totalResponseTimeMillisec = null;
		}

		// Response Times
		derivedSample.setReadResponseTime(readResponseTimeMillisec);
		derivedSample.setWriteResponseTime(writeResponseTimeMillisec);
		derivedSample.setTotalResponseTime(totalResponseTimeMillisec);

		// Throughputs
		derivedSample.setReadThroughput(readThroughputMB);
		derivedSample.setWriteThroughput(writeThroughputMB);
		// Totals are built from the two per-direction values, not from summed deltas.
		derivedSample.setTotalThroughput(PerformanceUtils.sumNonNegativeValues(readThroughputMB, writeThroughputMB));

		// IOPS
		derivedSample.setReadIOPs(readIOPS);
		derivedSample.setWriteIOPs(writeIOPS);
		derivedSample.setTotalIops(PerformanceUtils.sumNonNegativeValues(readIOPS, writeIOPS));

		// Cache Hits
		derivedSample.setReadCacheHitRatio(readCacheHitRatio);
		derivedSample.setWriteCacheHitRatio(writeCacheHitRatio);
		derivedSample.setTotalCacheHitRatio(totalCacheHitRatio);

		return derivedSample;
	}

	/**
	 * Groups LUN samples by the volume id parsed from each LUN instance id, then sums the
	 * non-latency measurements per volume and weights response times by IOPS. Any LUN that yields
	 * no sample blacklists its volume, which is then left out entirely for this poll. Inventory
	 * volumes with no LUN entries get an all-zero sample. Unlike the volume path, no inventory
	 * filter applies, and the baselines are stored under LUN instance keys in the same map.
	 */
	public final ServerSampleSet<InServ3parServerVolumeSample> reportLunPerformanceAsMeasurements(Storage.StorageKey key,
			Collection<RawSample<SMISPerformanceCounters>> absoluteVolCountersList, TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException {
		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> ctx = getFoundationDataProcessor().getPerformanceContextMap().get(key);
		if (ctx == null) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Reporting volume performance to unknown storage : " + key, null);
		}

		Map<String, RawSample<SMISPerformanceCounters>> previousVolumeSamples = new HashMap<>(lastVolumeSamples);
		lastVolumeSamples.clear();

		// Starts with every inventory volume; names are removed as they are reported or
		// blacklisted. Whatever is left afterwards gets the zero-filled sample.
		Set<String> unreportedVolumeNames = new HashSet<>(ctx.getFoundationSummaryData().getVolumeNames());
		Set<String> blacklistVolumeNames = new HashSet<>();
		ServerSampleSet<InServ3parServerVolumeSample> serverLunSampleSet = new ServerSampleSet<InServ3parServerVolumeSample>(key, SERVER_VOLUME_SAMPLE_METADATA);
		Map<String, Set<InServ3parServerVolumeSample>> lunSamplesByVolumeId = new HashMap<>();
		for (RawSample<SMISPerformanceCounters> currentRawSample : absoluteVolCountersList) {
			String instanceID = currentRawSample.getKey();
			String volumeID = getVolumeIdFromLunInstanceID(instanceID);
			// The group is created before the baseline check, so a volume whose LUNs are all
			// first-seen still produces a sample with nothing summed into it.
			if (!lunSamplesByVolumeId.containsKey(volumeID)) {
				lunSamplesByVolumeId.put(volumeID, new HashSet<InServ3parServerVolumeSample>());
			}
			Set<InServ3parServerVolumeSample> volumeLunSamples = lunSamplesByVolumeId.get(volumeID);

			String lunSampleKey = createSampleKeyForPackage(key, instanceID);
			logger.debug(logPrefix + " - Reporting volume performance with sample key = " + lunSampleKey);
			// Stored before the previous-sample lookup, so each LUN seen now becomes a baseline
			// for the next poll.
			lastVolumeSamples.put(lunSampleKey, currentRawSample);

			RawSample<SMISPerformanceCounters> lastRawSample = previousVolumeSamples.get(lunSampleKey);
			if (lastRawSample == null) {
				continue;
			}

			InServ3parServerVolumeSample lunSample = convertToVolumeSample(instanceID, currentRawSample, lastRawSample);
			if (lunSample != null) {
				volumeLunSamples.add(lunSample);
			} else {
				// Removing the volume from the unreported set as well means it gets neither an
				// aggregated sample nor a zero-filled one.
				blacklistVolumeNames.add(volumeID);
				unreportedVolumeNames.remove(volumeID);
			}
		}

		// Aggregate lun samples into volume samples
		for (Map.Entry<String, Set<InServ3parServerVolumeSample>> lunSamplesByVolumeIdEntry : lunSamplesByVolumeId.entrySet()) {
			String volumeName = lunSamplesByVolumeIdEntry.getKey();
			if (blacklistVolumeNames.contains(volumeName)) {
				continue;
			}
			// Aggregate sub lun sample values into volume sample
			InServ3parServerVolumeSample volumeSample = new InServ3parServerVolumeSample(volumeName);
			Set<InServ3parServerVolumeSample> lunSamples = lunSamplesByVolumeIdEntry.getValue();

			// Calculate non latency value
			Double readSigma = 0D;
			Double writeSigma = 0D;
			Double totalSigma = 0D;
			for (InServ3parServerVolumeSample lunSample : lunSamples) {
				for (MeasurementType type : lunSample.getTypes()) {
					if (type.getName().startsWith("latency")) {
						continue;
					}
					if (type instanceof DoubleMeasurement) {
						Double left = (Double) volumeSample.getValue(type);
						Double right = (Double) lunSample.getValue(type);
						volumeSample.setValue(type, PerformanceUtils.sumPositive(left, right));
					} else if (type instanceof BooleanMeasurement) {
						Boolean left = (Boolean) volumeSample.getValue(type);
						Boolean right = (Boolean) lunSample.getValue(type);
						volumeSample.setValue(type, PerformanceUtils.or(left, right));
					}
				}
				// Each LUN adds its response time multiplied by its IOPS. For example, LUN A at 2
				// ms and 100 read IOPS plus LUN B at 4 ms and 300 read IOPS add up to 1400.
				readSigma = PerformanceUtils.sum(readSigma, PerformanceUtils.multiply(lunSample.getReadResponseTime(), lunSample.getReadIops()));
				writeSigma = PerformanceUtils.sum(writeSigma, PerformanceUtils.multiply(lunSample.getWriteResponseTime(), lunSample.getWriteIops()));
				totalSigma = PerformanceUtils.sum(totalSigma, PerformanceUtils.multiply(lunSample.getTotalResponseTime(), lunSample.getTotalIops()));
			}

			// Calculate weighted latency
			volumeSample.setReadResponseTime(PerformanceUtils.ratio(readSigma, volumeSample.getReadIops()));
			volumeSample.setWriteResponseTime(PerformanceUtils.ratio(writeSigma, volumeSample.getWriteIops()));
			volumeSample.setTotalResponseTime(PerformanceUtils.ratio(totalSigma, volumeSample.getTotalIops()));

			serverLunSampleSet.addSample(volumeSample);
			unreportedVolumeNames.remove(volumeName);
		}
		for (String volumeName : unreportedVolumeNames) {
			// Inventory volumes with no LUN statistics this poll are reported with every listed
			// measurement set to zero.
			InServ3parServerVolumeSample volumeSample = new InServ3parServerVolumeSample(volumeName);
			volumeSample.setReadResponseTime(0D);
			volumeSample.setWriteResponseTime(0D);
			volumeSample.setTotalResponseTime(0D);
			volumeSample.setReadThroughput(0D);
			volumeSample.setWriteThroughput(0D);
			volumeSample.setReadIOPs(0D);
			volumeSample.setWriteIOPs(0D);
			volumeSample.setReadCacheHitRatio(0D);
			volumeSample.setWriteCacheHitRatio(0D);
			volumeSample.setTotalCacheHitRatio(0D);
			volumeSample.setPartialBlocksRatio(0D);
			volumeSample.setWritePending(0D);
			volumeSample.setTotalIops(0D);
			volumeSample.setTotalThroughput(0D);

			serverLunSampleSet.addSample(volumeSample);
		}
		unreportedVolumeNames.clear();

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - Report lun performance, report size = " + lunSamplesByVolumeId.size());
		}
		reportPerformance(serverLunSampleSet, -1, ctx, tracker);

		return serverLunSampleSet;
	}

	/**
	 * Splits the instance id on colons and needs at least four parts. It then splits the second
	 * part on underscores, needs at least three pieces, and returns the second part from the first
	 * occurrence of the third piece's text to its end. For example, a second part of x_y_vol_1
	 * gives pieces x, y, vol and 1, and returns vol_1. Any other shape throws INCONSISTENT_DATA,
	 * which ends the whole LUN report.
	 */
	private static String getVolumeIdFromLunInstanceID(String instanceID) throws DataSourceErrorException {
		String[] instanceTokens = instanceID.split(":");
		if (instanceTokens.length >= 4) {
			String lunIdToken = instanceTokens[1];
			String[] lunIdTokens = lunIdToken.split("_");
			if (lunIdTokens.length >= 3) {
				int prefixEndIndex = lunIdToken.indexOf(lunIdTokens[2]);
				return lunIdToken.substring(prefixEndIndex);
			}
		}

		String message = "Failed to parse TPD_LUNStatisticalData InstanceID: " + instanceID;
		throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
	}

	/**
	 * Pairs node statistics with the foundation node UUIDs purely by position, so both lists must
	 * be the same length and in matching order. A count mismatch returns an empty, unreported set
	 * when simulating, and throws otherwise.
	 */
	public final ServerSampleSet<InServ3parServerStorageNodeSample> reportNodePerformanceAsMeasurements(Storage.StorageKey key,
			Collection<RawSample<SMISPerformanceCounters>> absoluteNodeCountersList, TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException {
		StandardPerformanceContext<Storage.StorageKey, Inserv3parCliFoundationSummaryData> ctx = getFoundationDataProcessor().getPerformanceContextMap().get(key);
		if (ctx == null) {
			throw new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Reporting node performance to unknown storage : " + key, null);
		}

		Map<String, RawSample<SMISPerformanceCounters>> previousNodeSamples = new HashMap<>(lastNodeSamples);
		// Cleared before the count check, so a mismatch also discards every node baseline, and the
		// next successful poll has no rates to derive.
		lastNodeSamples.clear();
		List<String> nodeUuids = ctx.getFoundationSummaryData().getNodeUuids();

		ServerSampleSet<InServ3parServerStorageNodeSample> serverStorageNodeSampleSet = new ServerSampleSet<InServ3parServerStorageNodeSample>(key,
				SERVER_STORAGE_NODE_SAMPLE_METADATA);

		if (absoluteNodeCountersList.size() != nodeUuids.size()) {
			String message = "Expected " + nodeUuids.size() + " but actually found " + absoluteNodeCountersList.size() + " instances returned from TPD_NodeStatisticalData.";
			if (isSimulating()) {
				logger.warn(message);
				return serverStorageNodeSampleSet;
			}
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, message, message);
		}

		Iterator<String> uuidIterator = nodeUuids.iterator();
		for (RawSample<SMISPerformanceCounters> currentRawSample : absoluteNodeCountersList) {
			// The nth statistics instance is attributed to the nth UUID; the sizes were checked
			// equal above, so the iterator cannot run out.
			String uuid = uuidIterator.next();
			lastNodeSamples.put(uuid, currentRawSample);

			RawSample<SMISPerformanceCounters> lastRawSample = previousNodeSamples.get(uuid);
			if (lastRawSample == null) {
				continue;
			}

			InServ3parServerStorageNodeSample nodeSample = convertToNodeSample(currentRawSample, lastRawSample, uuid);
			if (nodeSample != null) {
				serverStorageNodeSampleSet.addSample(nodeSample);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(logPrefix + " - Report node performance, report size = " + serverStorageNodeSampleSet.size());
		}
		reportPerformance(serverStorageNodeSampleSet, -1, ctx, tracker);

		return serverStorageNodeSampleSet;
	}

	/**
	 * Rejects wrapped or reset counters and intervals with no elapsed time, then derives
	 * per-second rates from the millisecond interval. Response times are null, not 0, when their
	 * I/O count is zero. CPU utilization is set only when all three CPU deltas are available.
	 */
	private InServ3parServerStorageNodeSample convertToNodeSample(RawSample<SMISPerformanceCounters> currentRawSample, RawSample<SMISPerformanceCounters> lastRawSample, String uuid)
			throws DataSourceErrorException {
		InServ3parServerStorageNodeSample derivedSample = new InServ3parServerStorageNodeSample(uuid);
		SMISPerformanceCounters lastSample = lastRawSample.getCounters();
		SMISPerformanceCounters currentSample = currentRawSample.getCounters();

		SMISPerformanceCounters deltaCounter = currentSample.getDelta(lastSample);
		if (deltaCounter.hasWrappedOrReset()) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + " - Skipping " + derivedSample.getKey() + " due to counter wrap/reset.");
			}

			return null;
		}
		Long elapsedTimeMs = getElapsedTimeMs(lastSample, currentSample);
		if ((elapsedTimeMs == null) || (elapsedTimeMs <= 0)) {
			if (logger.isDebugEnabled()) {
				logger.debug(logPrefix + " - Skipping " + uuid + " as there is no new sample collected.");
			}
			return null;
		}

		// Get counter deltas. Note: delta should always be non-negative:
		long kbytesRead = deltaCounter.getKbytesRead();
		// The rates below multiply by 1000 to go from per-millisecond to per-second.
		long kbytesWritten = deltaCounter.getKbytesWritten();
		long readIOs = deltaCounter.getReadIOs();
		long writeIOs = deltaCounter.getWriteIOs();
		long totalIOs = deltaCounter.getTotalIOs();

		// For example, 61440 KB over 60000 ms gives 61440000 divided by 61440000, which is 1.0
		// MB/s.
		double readThroughputMBPS = ((1000D * kbytesRead) / (1024 * elapsedTimeMs));
		double writeThroughputMBPS = ((1000D * kbytesWritten) / (1024 * elapsedTimeMs));

		// For example, 6000 read I/Os over 60000 ms gives 100 IOPS.
		double readIOPS = (1000D * readIOs) / elapsedTimeMs;
		double writeIOPS = (1000D * writeIOs) / elapsedTimeMs;

		double readHitIOs = deltaCounter.getReadHitIOs();
		double writeHitIOs = deltaCounter.getWriteHitIOs();
		// The ratio is null when no I/O happened or when either hit delta is unavailable.
		Double totalHitRatio = (totalIOs > 0) && (readHitIOs != -1) && (writeHitIOs != -1) ? PerformanceUtils.percentRatio(readHitIOs + writeHitIOs, (double) totalIOs) : null;

		long totalIOTimeCounter = deltaCounter.getIoTimeCounter();
		long readIOTimeCounter = deltaCounter.getReadTimeCounter();
		long writeIOTimeCounter = deltaCounter.getWriteTimeCounter();
		// Ticks multiplied by the per-array clockTickInterval give microseconds, and dividing by
		// 1000 gives milliseconds. Each value is then divided by its own I/O count.
		Double totalIOTimeMs = (totalIOTimeCounter * clockTickInterval) / 1000D;
		Double readIOTimeMs = (readIOTimeCounter * clockTickInterval) / 1000D;
		Double writeIOTimeMs = (writeIOTimeCounter * clockTickInterval) / 1000D;
		Double totalResponseTime = (totalIOs > 0) ? (totalIOTimeMs / totalIOs) : null;
		Double readResponseTime = (readIOs > 0) ? (readIOTimeMs / readIOs) : null;
		Double writeResponseTime = (writeIOs > 0) ? (writeIOTimeMs / writeIOs) : null;

		long totalCPUIdleTimeCounter = deltaCounter.getTotalCpuIdleTimeCounter();
		long totalCPUUserTimeCounter = deltaCounter.getTotalCpuUserTimeCounter();
		long totalCPUSystemTimeCounter = deltaCounter.getTotalCpuSystemTimeCounter();
		// A delta of -1 means the data is not available
		if ((totalCPUIdleTimeCounter != -1) && (totalCPUUserTimeCounter != -1) && (totalCPUSystemTimeCounter != -1)) {
			long totalBusyTime = totalCPUUserTimeCounter + totalCPUSystemTimeCounter;
			double totalCpuTime = totalBusyTime + totalCPUIdleTimeCounter;
			double cpuUtilization = totalBusyTime / totalCpuTime;
			derivedSample.setUtilization(cpuUtilization * 100);
		}

		derivedSample.setReadThroughput(readThroughputMBPS);
		derivedSample.setWriteThroughput(writeThroughputMBPS);
		derivedSample.setReadIops(readIOPS);
		derivedSample.setWriteIops(writeIOPS);
		derivedSample.setCacheHitPercent(totalHitRatio);
		derivedSample.setTotalResponseTime(totalResponseTime);
		derivedSample.setReadResponseTime(readResponseTime);
		derivedSample.setWriteResponseTime(writeResponseTime);

		return derivedSample;
	}

	/**
	 * A false login return is reported as invalid credentials. A WBEMException with ID 1 whose
	 * message contains provider initialization failed becomes an enhanced error pointing at the
	 * storage name help page. Every other WBEMException is also reported as invalid credentials,
	 * carrying the exception message. Other exception types pass through unchanged.
	 */
	private void connect(SMISClient smisClient) throws DataSourceErrorException {
		try {
			InServ3parStoragePerformanceSMISConfiguration config = getConfiguration();
			boolean loginSuccessfull = smisClient.login(config.getIp(), config.getPort(), config.getProtocol(), config.getNamespace(), config.getUser(), config.getPassword());
			if (!loginSuccessfull) {
				throw new DataSourceErrorException(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, "Failed to connect or login to SMI-S provider at "
						+ getConfiguration().getIp() + ":" + getConfiguration().getPort() + "/" + getConfiguration().getNamespace() + " as user:" + getConfiguration().getUser(), null);
			}
		} catch (WBEMException e) {
			if ((e.getID() == 1) && StringUtils.isNotEmpty(e.getMessage()) && e.getMessage().contains("provider initialization failed")) {
				String hostIP = this.getConfiguration().getIp();
				EnhancedErrorDetail eed = new EnhancedErrorDetail("CIMInvalidStorageName.html", hostIP, "Failed to connect or login");
				eed.addParam("IP", hostIP);
				throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to connect or login", eed);
			} else {
				throw new DataSourceErrorException(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, "Failed to log in to the SMI-S provider", e.getMessage());
			}
		}
	}

	/**
	 * In recording mode it opens a text output file named smis_ plus the configured IP; in
	 * simulation mode it reads the recorded stream of the current simulation sample. Both flags
	 * and streams go to the new client, along with the configured retries and timeout. A failure
	 * to open the recording file is reported as INTERNAL_ERROR.
	 */
	private SMISClient createConnection() throws DataSourceErrorException, FrameworkException {
		try {
			DSFileWriter recordingStream = null;
			if (isRecording()) {
				recordingStream = getRecordingSession().getCurrentSample().createTextualOutputFile(getConfiguration(), DataSourceOutputFileType.recording,
						"smis_" + getConfiguration().getIp(), "txt");
			}

			DSInputStream simStream = null;
			if (isSimulating()) {
				simStream = getConfiguration().getSimulationSession().getCurrentSample().getStream(DataSourceOutputFileType.recording);
			}

			SMISClient smisClient = new SMISClient(configuration.getDataSourceName(), isRecording(), recordingStream, isSimulating(), simStream);
			smisClient.setRetries(getConfiguration().getRetries());
			smisClient.setClientTimeout(getConfiguration().getTimeoutMillis());
			return smisClient;
		} catch (IOException e) {
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed to create recording file", null, e);
		}
	}

	/**
	 * There is nothing to start: each poll and each test creates, logs into and logs out of its
	 * own SMI-S client.
	 */
	@Override
	protected void doStart() throws FrameworkException, DataSourceErrorException {
	}

	/**
	 * There is nothing to stop, since no connection outlives a single poll or test.
	 */
	@Override
	protected void doStop() throws FrameworkException, DataSourceErrorException {
	}

}
