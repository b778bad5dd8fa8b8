/*
 * Collects storage performance from IBM SVC-family clusters over SSH. It lists, fetches and parses
 * I/O statistics dump files, then turns the counter differences between consecutive polls into
 * disk, storage pool, volume, storage and node samples. For each foundation context,
 * doArrayPerformance logs in, finds the online nodes and the config node with svcinfo lsnode, and
 * picks the newest complete batch of dump files. It then issues cpdumps for files held by other
 * nodes and downloads every file by SCP, or from a recorded sample when simulating, feeding each
 * one through a single SAX handler into counters. The instance keeps the previous counters, the
 * processed-file set and the config node identity across polls, so those steps must run in this
 * order within a poll. A nested Version type compares dotted numeric version strings.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.TimeoutUtils;
import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.Utils;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config.IbmSvcCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.config.IbmSvcCliStoragePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerDiskSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStoragePoolDiskSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerVolumeSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.transformer.IbmSvcCliStoragePoolDiskTransformer;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.transformer.IbmSvcCliStorageTransformerFromVolume;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;
import com.seldania.sanscreen.acquisition.util.common.BadXmlFilterReader;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Adds the SVC CLI collection path to the standard storage performance package and also serves the
 * MBean interface, where crawling and originator retirement do nothing.
 */
public class IbmSvcCliStoragePerformancePackage
        extends
        StandardStoragePerformancePackage<IbmSvcCliStoragePerformanceConfiguration, String, IbmSvcFoundationSummaryData>
        implements IbmSvcCliStoragePerformancePackageMBean {

    /**
     * A single SAX parser, built in the constructor with external entities and DTD loading turned
     * off; parseSVCStatsFile reuses it for every stats file, one parse at a time.
     */
    private final SAXParser parser;
    /**
     * Counters from the most recent poll that produced any; the next poll subtracts them to get
     * per-interval deltas. It is null until the first non-empty poll, so that poll only records a
     * baseline and reports nothing.
     */
    private SVCPerformanceCounters previousSvcPerformanceCounters;
    /**
     * Set while parsing lsnode and read by isConfigNode; files whose node matches it get no
     * cpdumps and no cleardumps, and their listing is filtered by panel name in getStatsFiles.
     */
    private String configNodeId;
    /**
     * Panel name on flash systems, or enclosure id otherwise, of the config node; getStatsFiles
     * compares it with the panel field of the file names listed on that node.
     */
    private String configNodePanelName;
    /**
     * Enclosure serial number and canister id joined by a hyphen, accepted as a second form of the
     * config node's name in file names. It starts empty and keeps its last value when lsnode lacks
     * those columns.
     */
    private String enclosureSerialNumberWithCanisterId = "";
    private static final Logger logger = Logger.getLogger(IbmSvcCliStoragePerformancePackage.class);
    /**
     * Dump files already returned by earlier polls, kept in a TreeSet. getStatsFiles moves a
     * listed file that is already here into the skipped set, and collectStatsDumpFiles prunes and
     * refills this set once it finds a complete batch.
     */
    private final Set<IOStatsDumpFile> processedFiles = new TreeSet<IOStatsDumpFile>();
    /**
     * Recomputed for each context from the foundation version; calculateVolumeStats uses sector
     * cache counters when it is true and track counters otherwise.
     */
    private boolean isVersion730Newer;

    /**
     * Metadata pairing each element type with its sample class; every ServerSampleSet built below
     * is created with one of these.
     */
    public static final SampleMetadata<IbmSvcCliServerDiskSample> SERVER_DISK_SAMPLE_METADATA = new SampleMetadata<>(
            ElementType.DISK, IbmSvcCliServerDiskSample.class);
    public static final SampleMetadata<IbmSvcCliServerVolumeSample> SERVER_VOLUME_SAMPLE_METADATA = new SampleMetadata<>(
            ElementType.VOLUME, IbmSvcCliServerVolumeSample.class);
    public static final SampleMetadata<IbmSvcCliServerStoragePoolDiskSample> SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA = new SampleMetadata<>(
            ElementType.STORAGE_POOL_DISK, IbmSvcCliServerStoragePoolDiskSample.class);
    public static final SampleMetadata<IbmSvcCliServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA = new SampleMetadata<>(
            ElementType.STORAGE, IbmSvcCliServerStorageSample.class);
    public static final SampleMetadata<IbmSvcCliServerStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA = new SampleMetadata<>(
            ElementType.STORAGE_NODE, IbmSvcCliServerStorageNodeSample.class);

    /**
     * Builds the XML parser eagerly, so a failing XML stack fails construction with
     * IllegalStateException instead of surfacing during a poll.
     */
    public IbmSvcCliStoragePerformancePackage(BaseDataSource dataSource,
                                              IbmSvcCliStoragePerformanceConfiguration configuration,
                                              DataSourceSampleListener dataSourceSampleListener,
                                              PerformanceUpdateListener performanceUpdateListener,
                                              ClockSynchronizer foundationUpdatesListener) {
        super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, foundationUpdatesListener);

        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // stats files come from the device: do not resolve external entities or DTDs
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser = parserFactory.newSAXParser();
        } catch (ParserConfigurationException | SAXException parserCreateEx) {
            throw new IllegalStateException("Failed to create XML parser", parserCreateEx);
        }
        String serverVersionKey = (configuration.isSimulating()) ? "original.system.server.version" : "system.code.version";
        configuration.getProperty(serverVersionKey, "unknown");

    }


    /**
     * Synchronizes with the foundation data to get one context per cluster key, then collects and
     * flushes each context in turn. A DataSourceErrorException from one context is recorded
     * against its key and the loop goes on, so every cluster is attempted. The collected errors
     * are thrown together after the loop.
     */
    @Override
    protected void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tracker)
            throws FrameworkException, DataSourceErrorException {
        IbmSvcCliFoundationConfiguration foundationConfiguration =
                (IbmSvcCliFoundationConfiguration) getConfiguration().getFoundationConfiguration();
        SortedMap<String, StandardPerformanceContext<String, IbmSvcFoundationSummaryData>> performanceContextMap
                = getFoundationDataProcessor().synchronizeWithFoundation();
        AggregatedDataSourceErrorsException aggregatedExceptions =
                new AggregatedDataSourceErrorsException(performanceContextMap.size());
        for (StandardPerformanceContext<String, IbmSvcFoundationSummaryData> context : performanceContextMap.values()) {
            try {
                doArrayPerformance(context, tracker);
                flushPerformanceData(context, tracker);
            } catch (DataSourceErrorException ex) {
                aggregatedExceptions.addException(ex, context.getKey());
            }
        }
        if (aggregatedExceptions.hasExceptions()) {
            throw aggregatedExceptions;
        }
    }

    /**
     * Stats types requested per node: three when the foundation maps no mdisk to local disks, and
     * four, adding DISK, otherwise. The size of the set chosen is also the number of files each
     * node must contribute to a complete batch.
     */
    private static final Set<IOStatsDumpFile.StatsType> IO_STATS_TYPE_NO_LOCAL_DISK = new HashSet<>();
    private static final Set<IOStatsDumpFile.StatsType> IO_STATS_TYPE = new HashSet<>();

    static {
        IO_STATS_TYPE_NO_LOCAL_DISK.add(IOStatsDumpFile.StatsType.MDISK);
        IO_STATS_TYPE_NO_LOCAL_DISK.add(IOStatsDumpFile.StatsType.VDISK);
        IO_STATS_TYPE_NO_LOCAL_DISK.add(IOStatsDumpFile.StatsType.NODE);

        IO_STATS_TYPE.add(IOStatsDumpFile.StatsType.MDISK);
        IO_STATS_TYPE.add(IOStatsDumpFile.StatsType.VDISK);
        IO_STATS_TYPE.add(IOStatsDumpFile.StatsType.NODE);
        IO_STATS_TYPE.add(IOStatsDumpFile.StatsType.DISK);
    }

    private static final String COMMA_DELIMITER = ",";
    private static final String COLON_DELIMITER = ":";

    /**
     * Runs one poll for one cluster. It checks the poll interval, gathers and parses the newest
     * dump files inside a single SSH session and, when a baseline exists, reports samples computed
     * from the counter deltas.
     */
    private void doArrayPerformance(StandardPerformanceContext<String, IbmSvcFoundationSummaryData> context,
                                    TimeoutTracker tracker)
            throws FrameworkException, DataSourceErrorException {

        final IbmSvcFoundationSummaryData summaryData = context.getFoundationSummaryData();
        final String ip = context.getKey();

        // svc cluster config
        long statisticsFrequencyMs = summaryData.getStatisticsFrequency(ip) * 60000; // convert from min to msec
        long performancePollIntervalMs = getConfiguration().getPollTimeMillis();

        // A null version counts as older than 7.3.0, so such clusters use the track cache
        // counters.
        isVersion730Newer = summaryData.getVersion() != null &&
                VersionComparator.compareVersions(summaryData.getVersion(),"7.3.0") >= 0;

        // A poll interval shorter than the cluster's statistics interval is rejected as a
        // configuration error; for example, a 60 s poll against a 5 minute interval fails here.
        // Simulated runs skip this check.
        if (performancePollIntervalMs < statisticsFrequencyMs && !isSimulating()) {
            final String error =
                    "Cluster with IP " + ip + " has set statistics collection interval "
                            + (statisticsFrequencyMs / 1000)
                            + " seconds, however, data source performance poll interval has been configured to "
                            + (performancePollIntervalMs / 1000)
                            + " seconds, please increase the performance poll interval to match the cluster statistics collection interval";
            throw new DataSourceErrorException(DataSourceErrorType.CONFIGURATION, error, error);
        }

        // The recording client either talks to the device or replays recorded command output when
        // simulating; its attempt count comes from the foundation configuration, and the session
        // goes to port 22.
        SSHClient sshClient =
                new RecordingSSHClient(null, getLogPrefix(), new SSHClientFactoryJSCH(),
                        new DefaultRecordingStreamsProvider(this), isSimulating(),
                        ((IbmSvcCliFoundationConfiguration) getConfiguration()
                                .getFoundationConfiguration()).getAttempts());
        sshClient.login(getConfiguration().getUser(), getConfiguration().getPassword(),
                ip, 22, getConfiguration().getTimeoutInMilliseconds());
        // Registers logout with the timeout tracker so the session can also be closed from there;
        // the finally block below logs out on every other path.
        if (tracker != null) {
            tracker.accept((TimeoutUtils.FrameworkRunnable) sshClient::logout);
        }
        SVCPerformanceCounters svcPerformanceCounters;
        long svcTimeInMilliseconds;
        try {
            SVCStatsFileHandler svcStatsFileHandler = new SVCStatsFileHandler(ip, summaryData);
            Set<String> nodeIds = determineNodeIdsAndConfigNode(summaryData, sshClient);
            Set<IOStatsDumpFile> statsDumpFiles;
            // Without local-disk mappings the DISK dumps are not requested, which also lowers the
            // expected file count per node from four to three.
            if (summaryData.getLocalMdiskToDiskMap().isEmpty()) {
                statsDumpFiles = collectStatsDumpFiles(summaryData, sshClient, nodeIds, IO_STATS_TYPE_NO_LOCAL_DISK);
            } else {
                statsDumpFiles = collectStatsDumpFiles(summaryData, sshClient, nodeIds, IO_STATS_TYPE);
            }
            // With no complete unprocessed batch, return before touching the counters, so
            // previousSvcPerformanceCounters keeps the last baseline.
            if (statsDumpFiles.isEmpty()) {
                return;
            }
            // The copies must be made before collectAndRecordStatsFromNodes fetches the files by
            // SCP.
            runCpDumpsCommandOnNonConfigNodes(sshClient, statsDumpFiles);
            svcPerformanceCounters = collectAndRecordStatsFromNodes(sshClient, svcStatsFileHandler,
                    statsDumpFiles);
            // The cluster clock is read after the files are parsed and within the same session;
            // the delta below compares it with the counters' query time.
            svcTimeInMilliseconds = getClusterTime(sshClient);
        } finally {
            sshClient.logout();
        }
        // Deltas need both a previous baseline and a non-empty current set; on the first poll,
        // only the baseline is stored below.
        if (previousSvcPerformanceCounters != null && !svcPerformanceCounters.isEmpty()) {
            Storage.StorageKey storageKey = summaryData.getStorageKey();
            SVCPerformanceCounters deltaPerformanceCounters =
                    svcPerformanceCounters.calculateDifferenceCounters(previousSvcPerformanceCounters);
            long currentServerTime = getCurrentServerTime();
            // Measures how far the counters' query time lies behind the cluster clock and moves
            // the local server time back by that amount. For example, a cluster clock of 10:05:00
            // and counters stamped 10:04:30 give 30000 ms, so the samples are dated 30 s before
            // now. A negative delta falls back to the plain server time.
            long clusterNodeDelta = svcTimeInMilliseconds - svcPerformanceCounters.getCounterQueryTimeMilliseconds();
            long timeStamp;
            if (clusterNodeDelta < 0) {
                timeStamp = currentServerTime;
                logger.warn(getLogPrefix() + " - Nodes reporting a time stamp in the future");
            } else {
                timeStamp = currentServerTime - clusterNodeDelta;
            }
            // Order matters: pool samples are derived from the reported disk samples, and the
            // storage sample from the reported volume samples, so each source set is reported
            // first and then transformed.
            ServerSampleSet<IbmSvcCliServerDiskSample> diskSamples =
                    calculateAndReportDiskMeasurements(timeStamp, deltaPerformanceCounters, summaryData, context, tracker);
            reportStoragePoolPerformanceFromDiskSamples(diskSamples, storageKey, summaryData, timeStamp, context, tracker);
            ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples =
                    calculateAndReportVolumeMeasurements(timeStamp, deltaPerformanceCounters, summaryData, context, tracker);
            reportStorageSampleFromVolume(volumeSamples, storageKey, timeStamp, summaryData, context, tracker);
            calculateAndReportNodeMeasurements(deltaPerformanceCounters, summaryData, timeStamp, context, tracker);
        }
        // An empty counter set never replaces the baseline, so the next delta spans back to the
        // last poll that had data.
        if (!svcPerformanceCounters.isEmpty()) {
            previousSvcPerformanceCounters = svcPerformanceCounters;
        }
    }

    /**
     * Aggregates the volume samples into one storage-level sample set, keyed by the storage key
     * and labelled with its string form, and reports it with the same timestamp.
     */
    private void reportStorageSampleFromVolume(ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples,
                                               Storage.StorageKey storageKey,
                                               long timestamp,
                                               IbmSvcFoundationSummaryData summaryData,
                                               StandardPerformanceContext<String, IbmSvcFoundationSummaryData> storageCtx,
                                               TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException {
        ServerSampleSet<IbmSvcCliServerStorageSample> serverStorageSampleSet =
                new ServerSampleSet<>(storageKey, SERVER_STORAGE_SAMPLE_METADATA);
        new IbmSvcCliStorageTransformerFromVolume().transform(volumeSamples, serverStorageSampleSet,
                storageKey.toString());
        reportPerformance(serverStorageSampleSet, timestamp, storageCtx, tracker);
    }

    /**
     * Groups disk samples into storage pool samples using the foundation's pool-to-disk-id map; it
     * returns without reporting when given no disk sample set.
     */
    private void reportStoragePoolPerformanceFromDiskSamples(
            ServerSampleSet<IbmSvcCliServerDiskSample> diskSamples,
            Storage.StorageKey storageKey,
            IbmSvcFoundationSummaryData storageContext,
            long timestamp,
            StandardPerformanceContext<String, IbmSvcFoundationSummaryData> storageCtx,
            TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException {
        if (diskSamples == null) {
            return;
        }
        ServerSampleSet<IbmSvcCliServerStoragePoolDiskSample> storagePoolSampleSet =
                new ServerSampleSet<>(storageKey, SERVER_STORAGE_POOL_DISK_SAMPLE_METADATA);
        new IbmSvcCliStoragePoolDiskTransformer().transform(
                diskSamples,
                storageContext.getStoragePoolKeyToDiskIds(),
                storagePoolSampleSet);
        reportPerformance(storagePoolSampleSet, timestamp, storageCtx, tracker);
    }

    /**
     * Builds node samples from the delta counters and reports them with the shared timestamp.
     */
    private void calculateAndReportNodeMeasurements(SVCPerformanceCounters deltaPerformanceCounters,
                                                    IbmSvcFoundationSummaryData summaryData, long timeStamp,
                                                    StandardPerformanceContext<String, IbmSvcFoundationSummaryData> storageCtx,
                                                    TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException {
        ServerSampleSet<IbmSvcCliServerStorageNodeSample> samples =
                calculateNodeMeasurements(summaryData.getStorageKey(), deltaPerformanceCounters);
        reportPerformance(samples, timeStamp, storageCtx, tracker);
    }

    /**
     * Creates one sample per node found in the delta node counters, keyed by cluster IP and node
     * id, then adds the mdisk latency on top. The interval is the delta of the counter query time
     * in milliseconds, truncated to whole seconds.
     */
    private ServerSampleSet<IbmSvcCliServerStorageNodeSample> calculateNodeMeasurements(
            Storage.StorageKey storageKey,
            SVCPerformanceCounters deltaPerformanceCounters)
            throws DataSourceErrorException {
        long currentTimeSpanSeconds = deltaPerformanceCounters.getCounterQueryTimeMilliseconds() / 1000;
        ServerSampleSet<IbmSvcCliServerStorageNodeSample> samples =
                new ServerSampleSet<>(storageKey, SERVER_STORAGE_NODE_SAMPLE_METADATA);
        for (String nodeId : deltaPerformanceCounters.getSvcNodeCounters().keySet()) {
            SVCNodeCounter counter = deltaPerformanceCounters.getSvcNodeCounters().get(nodeId);
            calculateNodeStats(counter, currentTimeSpanSeconds,
                    samples.getCreateSample(Utils.getStorageNodeKey(storageKey.getIP(), nodeId)));
        }
        rollupMdiskLatencyIntoNodeLatency(deltaPerformanceCounters.getSvcMDiskCounters(),
                samples, storageKey.getIP());
        return samples;
    }

    /**
     * Rolls up MDisk latency into storage node latency.
     */
    private void rollupMdiskLatencyIntoNodeLatency(Map<String, SVCMDiskCounter> svcMDiskCounters,
                                                   ServerSampleSet<IbmSvcCliServerStorageNodeSample> samples,
                                                   String ip)
            throws DataSourceErrorException {
        // For each node, sums each mdisk's queued response times and operation counts over every
        // mdisk that node reports, then adds the averages to the node sample. For example, mdisks
        // with 200 ms over 40 reads and 100 ms over 10 reads on one node add 300/50 = 6 to that
        // node's read response time.
        Map<String, Long> mdiskReadResponseTimeSumMap = new HashMap<>(samples.size());
        Map<String, Long> mdiskReadOpsMap = new HashMap<>(samples.size());
        Map<String, Long> mdiskWriteResponseTimeSumMap = new HashMap<>(samples.size());
        Map<String, Long> mdiskWriteOpsMap = new HashMap<>(samples.size());
        for (SVCMDiskCounter mdiskCounter : svcMDiskCounters.values()) {
            for (String nodeId : mdiskCounter.getCounterForNodeMap().keySet()) {
                // The read-ops map doubles as the marker that all four sums exist for this node,
                // so they are zeroed together on first sight.
                if (!mdiskReadOpsMap.containsKey(nodeId)) {
                    mdiskReadResponseTimeSumMap.put(nodeId, 0L);
                    mdiskReadOpsMap.put(nodeId, 0L);
                    mdiskWriteResponseTimeSumMap.put(nodeId, 0L);
                    mdiskWriteOpsMap.put(nodeId, 0L);
                }
                SVCMDiskCounterForNode mdiskCounterForNode = mdiskCounter.getCounterForNodeMap().get(nodeId);
                mdiskReadResponseTimeSumMap.put(nodeId, mdiskReadResponseTimeSumMap.get(nodeId) +
                        mdiskCounterForNode.getCumulativeReadQueuedResponseTime().longValue());
                mdiskReadOpsMap.put(nodeId,
                        mdiskReadOpsMap.get(nodeId) + mdiskCounterForNode.getReadOpsCounter().longValue());
                mdiskWriteResponseTimeSumMap.put(nodeId,
                        mdiskWriteResponseTimeSumMap.get(nodeId) + mdiskCounterForNode.getCumulativeWriteQueuedResponseTime().longValue());
                mdiskWriteOpsMap.put(nodeId,
                        mdiskWriteOpsMap.get(nodeId) + mdiskCounterForNode.getWriteOpsCounter().longValue());
            }
        }
        for (String nodeId : mdiskReadOpsMap.keySet()) {
            String sampleKey = Utils.getStorageNodeKey(ip, nodeId);
            IbmSvcCliServerStorageNodeSample sample = samples.getSample(sampleKey);
            // Every node seen in the mdisk counters must already have a sample from the node
            // counters; a node without one fails the poll as an internal error.
            if (sample == null) {
                String error = "Cannot find storge node sample with ip " + ip + " and node ID " + nodeId;
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
            }
            long mdiskReadResponseTimeSum = mdiskReadResponseTimeSumMap.get(nodeId);
            long mdiskReadOps = mdiskReadOpsMap.get(nodeId);
            long mdiskWriteResponseTimeSum = mdiskWriteResponseTimeSumMap.get(nodeId);
            long mdiskWriteOps = mdiskWriteOpsMap.get(nodeId);
            // Only positive operation counts produce an average, so a node with zero mdisk reads
            // keeps its own read response time; an unset sample value counts as 0 before the
            // addition.
            if (mdiskReadOps > 0) {
                sample.setReadResponseTime(getDouble(sample.getReadResponseTime()) +
                        1.0 * mdiskReadResponseTimeSum / mdiskReadOps);
            }
            if (mdiskWriteOps > 0) {
                sample.setWriteResponseTime(getDouble(sample.getWriteResponseTime()) +
                        1.0 * mdiskWriteResponseTimeSum / mdiskWriteOps);
            }
            // Total uses combined time over combined operations; for example, 300 ms of reads plus
            // 100 ms of writes over 50 plus 50 operations adds 4.
            if (mdiskReadOps >= 0 && mdiskWriteOps >= 0 && mdiskReadOps + mdiskWriteOps > 0) {
                sample.setTotalResponseTime(getDouble(sample.getTotalResponseTime()) +
                        1.0 * (mdiskReadResponseTimeSum + mdiskWriteResponseTimeSum) / (mdiskReadOps + mdiskWriteOps));
            }
        }
    }

    /**
     * Turns an unset sample value into 0 so the mdisk average can be added to it.
     */
    private double getDouble(Double d) {
        if (d == null) {
            return 0.0;
        }
        return d;
    }

    /**
     * Computes volume samples into a new set, reports them, and returns the set so the
     * storage-level sample can be built from it.
     */
    private ServerSampleSet<IbmSvcCliServerVolumeSample> calculateAndReportVolumeMeasurements(
            long timeStamp,
            SVCPerformanceCounters deltaPerformanceCounters,
            IbmSvcFoundationSummaryData performanceContext,
            StandardPerformanceContext<String, IbmSvcFoundationSummaryData> storageCtx,
            TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException {
        ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples =
                new ServerSampleSet<>(performanceContext.getStorageKey(), SERVER_VOLUME_SAMPLE_METADATA);
        calculateVolumeMeasurements(performanceContext, deltaPerformanceCounters, volumeSamples);
        reportPerformance(volumeSamples, timeStamp, storageCtx, tracker);
        return volumeSamples;
    }

    /**
     * Same pattern for disks: the returned set feeds the storage pool transformation.
     */
    private ServerSampleSet<IbmSvcCliServerDiskSample> calculateAndReportDiskMeasurements(
            long timeStamp,
            SVCPerformanceCounters deltaPerformanceCounters,
            IbmSvcFoundationSummaryData performanceContext,
            StandardPerformanceContext<String, IbmSvcFoundationSummaryData> storageCtx,
            TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException {
        ServerSampleSet<IbmSvcCliServerDiskSample> diskSamples =
                new ServerSampleSet<>(performanceContext.getStorageKey(), SERVER_DISK_SAMPLE_METADATA);
        calculateDiskMeasurements(performanceContext, deltaPerformanceCounters, diskSamples);
        reportPerformance(diskSamples, timeStamp, storageCtx, tracker);
        return diskSamples;
    }

    /**
     * For each dump file whose node is not the config node, issues svctask cpdumps with the file's
     * path as prefix and the node id as target. A non-zero exit fails the poll, while busy retries
     * happen inside retrieveCommandResult.
     */
    private void runCpDumpsCommandOnNonConfigNodes(SSHClient sshClient,
                                                   Set<IOStatsDumpFile> statsDumpFiles)
            throws DataSourceErrorException {
        for (IOStatsDumpFile file : statsDumpFiles) {
            if (isConfigNode(file.getNodeId())) {
                continue;
            }
            String command = "svctask cpdumps -prefix /dumps/iostats/" + file.getFileName() + " " + file.getNodeId();
            CommandResult cpdumpsCommandResult = retrieveCommandResult(sshClient, command);
            if (cpdumpsCommandResult.getExitCode() != 0) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "error executing " + command + " result: " + cpdumpsCommandResult, null);
            }
        }
    }

    /**
     * Reads the cluster clock with svqueryclock and parses it in the US locale and the JVM default
     * time zone. The output is split on spaces, with runs of spaces counted as one, and the tokens
     * at positions 1, 2, 3 and 5 are joined to match MMM d H:m:s yyyy, leaving out positions 0 and
     * 4. Output with fewer than six tokens throws ArrayIndexOutOfBoundsException.
     */
    private long getClusterTime(SSHClient sshClient)
            throws DataSourceErrorException {
        CommandResult svQueryClockResult = sshClient.execute("svqueryclock", getConfiguration().getTimeoutInMilliseconds());
        String svcTimeString = svQueryClockResult.getOutput();
        String[] parts = StringUtils.split(svcTimeString, ' ');
        final String svcTimeStringNoTz = StringUtils.join(new String[]{parts[1], parts[2], parts[3], parts[5]}, ' ');
        final String timeStampFormatString = "MMM d H:m:s yyyy";
        final SimpleDateFormat dateFormatter =
                new SimpleDateFormat(timeStampFormatString, Locale.US);

        final long svcTimeInMilliseconds;
        try {
            svcTimeInMilliseconds = dateFormatter.parse(svcTimeStringNoTz).getTime();
        } catch (ParseException e) {
            String message = "error parsing the time from the SVC";
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                    "error parsing the time from the SVC",
                    "error parsing the time from the SVC", e);
        }
        return svcTimeInMilliseconds;
    }

    /**
     * Compares with the config node found by the latest lsnode parse; a null node id throws
     * NullPointerException.
     */
    private boolean isConfigNode(String nodeId) {
        return nodeId.equals(configNodeId);
    }

    /**
     * Reports a disk sample for each mdisk that has a delta counter and whose name appears,
     * uppercased, among the foundation's back-end LUN names. Each mdisk's per-node counters are
     * summed first, and local-disk samples are then added from the same delta counters.
     */
    private void calculateDiskMeasurements(
            IbmSvcFoundationSummaryData performanceContext,
            SVCPerformanceCounters deltaPerformanceCounters,
            ServerSampleSet<IbmSvcCliServerDiskSample> diskSamples)
            throws DataSourceErrorException {
        long currentTimeSpanSeconds =
                deltaPerformanceCounters.getCounterQueryTimeMilliseconds() / 1000;
        SortedSet<String> diskNamesToReport = determineNamesToReport(
                performanceContext.getBackEndLunNames(),
                deltaPerformanceCounters.getSvcMDiskCounters().keySet());


        for (String diskKey : diskNamesToReport) {
            SVCMDiskCounter deltaCounter = deltaPerformanceCounters.getSvcMDiskCounters().get(diskKey);
            IbmSvcCliServerDiskSample ibmSvcCliServerDiskSample = calculateDiskStats(deltaCounter
                    .calculateSumOverNodes(), currentTimeSpanSeconds);
            diskSamples.addSample(ibmSvcCliServerDiskSample);
        }
        calculateLocalDiskMeasurements(performanceContext, diskSamples, deltaPerformanceCounters, currentTimeSpanSeconds);
    }

    /**
     * For each mdisk the foundation maps to local disks, computes the mdisk's stats once and
     * spreads them evenly over its disks: read IOPS of 90 over three disks give 30 to each. Every
     * disk gets the same share whatever its own load, and the samples are keyed by disk id.
     */
    private void calculateLocalDiskMeasurements(IbmSvcFoundationSummaryData performanceContext,
                                                ServerSampleSet<IbmSvcCliServerDiskSample> diskSamples,
                                                SVCPerformanceCounters deltaPerformanceCounters,
                                                long currentTimeSpanSeconds) throws DataSourceErrorException {
        for (String key : deltaPerformanceCounters.getSvcMDiskCounters().keySet()) {
            Set<String> diskIds = performanceContext.getLocalMdiskToDiskMap().get(key);
            if (diskIds != null && !diskIds.isEmpty()) {
                int numberOfDisks = diskIds.size();
                SVCMDiskCounter mdiskCounter = deltaPerformanceCounters.getSvcMDiskCounters().get(key);
                IbmSvcCliServerDiskSample ibmSvcCliServerDiskSample = calculateDiskStats(mdiskCounter.calculateSumOverNodes(), currentTimeSpanSeconds);
                Double readThroughput = divide(ibmSvcCliServerDiskSample.getReadThroughput(), numberOfDisks);
                Double writeThroughput = divide(ibmSvcCliServerDiskSample.getWriteThroughput(), numberOfDisks);
                Double readIops = divide(ibmSvcCliServerDiskSample.getReadIops(), numberOfDisks);
                Double writeIops = divide(ibmSvcCliServerDiskSample.getWriteIops(), numberOfDisks);
                Double readUtilization = divide(ibmSvcCliServerDiskSample.getReadUtilization(), numberOfDisks);
                Double writeUtilization = divide(ibmSvcCliServerDiskSample.getWriteUtilization(), numberOfDisks);
                for (String diskId : diskIds) {

                    IbmSvcCliServerDiskSample derivedSample = new IbmSvcCliServerDiskSample(diskId);
                    derivedSample.setReadThroughput(readThroughput);
                    derivedSample.setWriteThroughput(writeThroughput);
                    derivedSample.setReadIops(readIops);
                    derivedSample.setWriteIops(writeIops);
                    derivedSample.setReadUtilization(readUtilization);
                    derivedSample.setWriteUtilization(writeUtilization);
                    diskSamples.addSample(derivedSample);
                }
            }
        }
    }

    /**
     * Returns null instead of dividing when PerformanceUtils reports the value undefined or
     * negative, so the -1 markers from calculateDiskStats become null on the derived disks.
     */
    private static Double divide(Double numerator, int denominator) {
        return PerformanceUtils.isUndefinedOrNegative(numerator) ? null : numerator / denominator;
    }

    /**
     * @param namesFromStorage
     * @param namesFromCounters
     * @return a sorted set containing the names that occur in both input parameters
     */
    private SortedSet<String> determineNamesToReport(Set<String> namesFromStorage, Set<String> namesFromCounters) {
        SortedSet<String> namesToReport = new TreeSet<>(namesFromCounters);
        // Only the storage names are uppercased, so a counter key matches only in upper case: the
        // storage name mdisk3 becomes MDISK3 and keeps the counter key MDISK3 but not mdisk3.
        Set<String> namesCaps = namesFromStorage.stream()
                .map(String::toUpperCase)
                .collect(Collectors.toCollection(TreeSet::new));
        namesToReport.retainAll(namesCaps);
        return namesToReport;
    }


    /**
     * Fills one node sample from that node's delta counters. A metric is -1 when one of its input
     * counters is negative. Received traffic becomes the write figures and sent traffic the read
     * figures.
     */
    private void calculateNodeStats(SVCNodeCounter counter,
                                    long currentTimeSpanSeconds,
                                    IbmSvcCliServerStorageNodeSample derivedSample) {

        double cpuCounter = counter.getCpuCounter().doubleValue();

        // The CPU counter is divided by 10 and then by the interval; for example, 3000 over 60 s
        // gives 5.0.
        final double utilization =
                cpuCounter < 0 ? -1 : (cpuCounter / 10.0) / currentTimeSpanSeconds;
        long receivedBytes = counter.getReceivedBytes().longValue();
        // Bytes become MiB per second: 62914560 bytes over 60 s give 1.0.
        final double writeThroughput =
                receivedBytes < 0 ? -1 : (receivedBytes / (1024.0 * 1024)) / currentTimeSpanSeconds;

        long sentBytes = counter.getSentBytes().longValue();
        final double readThroughput =
                sentBytes < 0 ? -1 : (sentBytes / (1024.0 * 1024)) / currentTimeSpanSeconds;
        long receivedBulks = counter.getReceivedBulks().longValue();

        final double writeIops =
                receivedBulks < 0 ? -1 : receivedBulks / (double) currentTimeSpanSeconds;
        long sentBulks = counter.getSentBulks().longValue();
        final double readIops =
                sentBulks < 0 ? -1 : sentBulks / (double) currentTimeSpanSeconds;
        // Total bulks ignore a negative side, so one bad counter does not cancel the other side's
        // count.
        long totalBulks = sentBulks < 0 ? 0 : sentBulks;
        totalBulks += receivedBulks < 0 ? 0 : receivedBulks;
        long receivedLatency = counter.getReceivedLatency().longValue();
        final double writeResponseTime =
                (receivedLatency < 0 || receivedBulks <= 0) ? -1 : receivedLatency / receivedBulks;
        long sentLatency = counter.getSentLatency().longValue();
        final double readResponseTime =
                (sentLatency < 0 || sentBulks <= 0) ? -1 : sentLatency / sentBulks;
        double totalResponseTime = 0;
        // Each valid side contributes its latency divided by the combined bulk count, so the sum
        // weights reads and writes by their share of operations.
        if (totalBulks == 0 || ((sentBulks < 0 || sentLatency < 0) && (receivedBulks < 0 || receivedLatency < 0))) {
            //this case signals that no data was present and the total response time should be explicitly set to -1
            totalResponseTime = -1;
        } else {
            if (sentBulks > 0 && sentLatency > 0) {//ignore negative values in the sum
                totalResponseTime += sentLatency / totalBulks;
            }
            if (receivedBulks > 0 && receivedLatency > 0) {//ignore negative values in the sum
                totalResponseTime += receivedLatency / totalBulks;
            }
        }

        long cacheReadMiss = counter.getCacheReadMiss().longValue();
        long cacheWriteFullness = counter.getCacheWriteFullness().longValue();
        final double cacheHitPercentage;
        // The hit percentage is 100 minus misses over operations: 30 read misses and
        // write-fullness events against 120 bulks give 75. Misses equal to or above the bulk count
        // give 0, and any negative input or no bulks give -1.
        if (cacheReadMiss < 0 || cacheWriteFullness < 0 || receivedBulks < 0 || sentBulks < 0 || (receivedBulks + sentBulks <= 0)) {
            cacheHitPercentage = -1;
        } else if (cacheReadMiss + cacheWriteFullness < receivedBulks + sentBulks) {
            cacheHitPercentage = 100 - ((cacheReadMiss + cacheWriteFullness) * 100.0) /
                    (receivedBulks + sentBulks);
        } else {
            cacheHitPercentage = 0;
        }
        long totalErrors = 0;
        totalErrors += sumCounterList(counter.getLinkFailureList());
        totalErrors += sumCounterList(counter.getLossOfSynchronizationList());
        totalErrors += sumCounterList(counter.getLossOfSignalList());
        totalErrors += sumCounterList(counter.getPrimitiveSequenceProtocolErrorList());
        totalErrors += sumCounterList(counter.getInvalidTransmissionWordList());
        totalErrors += sumCounterList(counter.getInvalidCrcList());
        derivedSample.setReadResponseTime(readResponseTime);
        derivedSample.setWriteResponseTime(writeResponseTime);
        derivedSample.setTotalResponseTime(totalResponseTime);
        derivedSample.setReadThroughput(readThroughput);
        derivedSample.setWriteThroughput(writeThroughput);
        derivedSample.setReadIops(readIops);
        derivedSample.setWriteIops(writeIops);
        derivedSample.setCacheHitPercent(cacheHitPercentage);
        derivedSample.setUtilization(utilization);
        // Node samples always carry null for disk reads replaced.
        derivedSample.setDiskReadsReplaced(null);
    }

    /**
     * Adds only positive entries, so -1 markers and zeros leave the total unchanged.
     */
    private long sumCounterList(List<BigInteger> counterList) {
        long result = 0;
        for (BigInteger bi : counterList) {
            long v = bi.longValue();
            if (v <= 0) {
                continue;
            }
            result += v;
        }
        return result;
    }

    /**
     * Converts one mdisk's summed delta counters into a disk sample. Blocks times block size are
     * truncated to whole KiB, then divided by 1024 and the interval to give MB/s: 2048 blocks of
     * 512 bytes in 10 s give 1024 KiB and 0.1. A non-positive interval or a negative counter
     * yields -1.
     */
    private IbmSvcCliServerDiskSample
    calculateDiskStats(SVCMDiskCounterForNode deltaCounter, long currentDiskTimeSpanSec) {

        long readBlocks = deltaCounter.getReadBlocksCounter().longValue();
        long blockSizeInBytes = deltaCounter.getBlockSizeInBytes();
        float kBsRead = (readBlocks < 0 || blockSizeInBytes < 0) ? -1
                : (readBlocks * blockSizeInBytes) / 1024;
        long writeBlocks = deltaCounter.getWriteBlocksCounter().longValue();
        float kBsWritten = (writeBlocks < 0) ? -1
                : (writeBlocks * blockSizeInBytes) / 1024;

        float readOpsCounter = deltaCounter.getReadOpsCounter().longValue();
        float writeOpsCounter = deltaCounter.getWriteOpsCounter().longValue();
        double readThroughputMBPS =
                (kBsRead >= 0 && currentDiskTimeSpanSec > 0) ? (kBsRead / (1024 * currentDiskTimeSpanSec))
                        : -1;
        double writeThroughputMBPS =
                (kBsWritten >= 0 && currentDiskTimeSpanSec > 0) ? (kBsWritten / (1024 * currentDiskTimeSpanSec))
                        : -1;
        double readIOPS = (readOpsCounter >= 0 && currentDiskTimeSpanSec > 0) ? (readOpsCounter
                / currentDiskTimeSpanSec)
                : -1;
        double writeIOPS = (writeOpsCounter >= 0 && currentDiskTimeSpanSec > 0) ? (writeOpsCounter
                / currentDiskTimeSpanSec)
                : -1;


        long cumulativeReadQueuedResponseTimeMs = deltaCounter.getCumulativeReadQueuedResponseTime().longValue();
        // Utilization is the average seconds per operation over the interval, as a percentage:
        // 5000 ms for 100 reads in 10 s gives 0.05 s per read and then 0.5. It needs at least one
        // operation, otherwise it is -1.
        double readUtilization =
                (readOpsCounter > 0 && currentDiskTimeSpanSec > 0 && cumulativeReadQueuedResponseTimeMs >= 0) ?
                        ((((cumulativeReadQueuedResponseTimeMs / 1000d) / readOpsCounter) /
                                currentDiskTimeSpanSec) * 100) : -1;
        long cumulativeWriteQueuedResponseTimeMs = deltaCounter.getCumulativeWriteQueuedResponseTime().longValue();
        double writeUtilization =
                (writeOpsCounter > 0 && currentDiskTimeSpanSec > 0 && cumulativeWriteQueuedResponseTimeMs >= 0) ?
                        ((((cumulativeWriteQueuedResponseTimeMs / 1000d) / writeOpsCounter) /
                                currentDiskTimeSpanSec) * 100) : -1;


        final IbmSvcCliServerDiskSample derivedSample =
                new IbmSvcCliServerDiskSample(deltaCounter.getDiskName());
        derivedSample.setReadThroughput(readThroughputMBPS);
        derivedSample.setWriteThroughput(writeThroughputMBPS);
        derivedSample.setReadIops(readIOPS);
        derivedSample.setWriteIops(writeIOPS);
        derivedSample.setReadUtilization(readUtilization);
        derivedSample.setWriteUtilization(writeUtilization);
        return derivedSample;
    }

    /**
     * Reports the volumes that have a delta counter and either appear in the foundation's volume
     * names or are in its accessed-vdisk set. Names without a counter are skipped, and an empty
     * counter map leaves the sample set empty.
     */
    private void calculateVolumeMeasurements(
            IbmSvcFoundationSummaryData performanceContext,
            SVCPerformanceCounters deltaPerformanceCounters,
            ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples)
            throws DataSourceErrorException {
        if (deltaPerformanceCounters.getSvcVDiskCounters().isEmpty()) {
            return;
        }
        long currentTimeSpanSeconds =
                deltaPerformanceCounters.getCounterQueryTimeMilliseconds() / 1000;
        Set<String> allAccessedVdiskNames = performanceContext.getAllAccessedVdiskNames();
        SortedSet<String> volumeNamesToReport = new TreeSet<>(deltaPerformanceCounters.getSvcVDiskCounters().keySet());
        volumeNamesToReport.retainAll(performanceContext.getVolumeNames());
        // Accessed vdisk names are added after the intersection, so they bypass the volume-name
        // filter but still need a counter in the loop below.
        volumeNamesToReport.addAll(allAccessedVdiskNames);

        for (String volumeKey : volumeNamesToReport) {
            Map<String, SVCVDiskCounter> diskCounterMap = deltaPerformanceCounters.getSvcVDiskCounters();
            if (!diskCounterMap.containsKey(volumeKey)) {
                continue;
            }
            SVCVDiskCounter deltaCounter = diskCounterMap.get(volumeKey);
            calculateVolumeStats(deltaCounter.calculateSumOverNodes(), performanceContext, currentTimeSpanSeconds, volumeSamples);
        }
    }

    /**
     * Derives one volume sample from the volume's per-node counters, summed, and keys it by vdisk
     * id. Rates divide by the interval in seconds, and negative counters give -1.
     */
    private void calculateVolumeStats(SVCVDiskCounterForNode deltaCounter,
                                      IbmSvcFoundationSummaryData performanceContext,
                                      long currentLunTimeSpanSeconds,
                                      ServerSampleSet<IbmSvcCliServerVolumeSample> volumeSamples) {

        long readOperations = deltaCounter.getReadOperations().longValue();
        long writeOperations = deltaCounter.getWriteOperations().longValue();
        long readBlocks = deltaCounter.getReadBlocks().longValue();
        long writeBlocks = deltaCounter.getWriteBlocks().longValue();
        long readResponseTime = deltaCounter.getReadResponseTime().longValue();
        long writeResponseTime = deltaCounter.getWriteResponseTime().longValue();
        long trackReads = deltaCounter.getTrackReads().longValue();
        long trackWrites = deltaCounter.getTrackWrites().longValue();
        long trackReadCacheHits = deltaCounter.getTrackReadCacheHits().longValue();
        long trackWriteHits = deltaCounter.getTrackWriteHits().longValue();
        long sectorReads = deltaCounter.getSectorReads().longValue();
        long sectorWrites = deltaCounter.getSectorWrites().longValue();
        long sectorReadCacheHits = deltaCounter.getSectorReadCacheHits().longValue();
        long sectorWriteCacheHits = deltaCounter.getSectorWriteCacheHits().longValue();


        long blockSizeInBytes = deltaCounter.getBlockSizeInBytes();
        // IOPS are -1 when the interval is zero or negative, as well as when the count is
        // negative.
        double readIOPS = ((readOperations < 0 || currentLunTimeSpanSeconds <= 0) ? -1
                : readOperations / (double) currentLunTimeSpanSeconds);
        double writeIOPS = ((writeOperations < 0 || currentLunTimeSpanSeconds <= 0) ? -1
                : writeOperations / (double) currentLunTimeSpanSeconds);

        double totalIORequests =
                (readOperations < 0 || writeOperations < 0) ? -1 : readOperations + writeOperations;
        double readBytes =
                (blockSizeInBytes < 0 || readBlocks < 0) ? -1 : blockSizeInBytes * readBlocks;
        double writeBytes =
                (blockSizeInBytes < 0 || writeBlocks < 0) ? -1 : blockSizeInBytes * writeBlocks;

        // Bytes become MiB per second.
        double readThroughputMB = (readBytes < 0) ? -1 :
                (readBytes / (1024 * 1024 * currentLunTimeSpanSeconds));
        double writeThroughputMB = (writeBytes < 0) ? -1 :
                (writeBytes / (1024 * 1024 * currentLunTimeSpanSeconds));

        double readCacheHitRatio;
        double writeCacheHitRatio;

        // From 7.3.0 on, sector counters give the cache hit ratios; earlier versions use track
        // counters. Each ratio is a percentage capped at 100, 0 when nothing was read or written,
        // and -1 for negative inputs: 45 hits over 60 sectors give 75.
        if (isVersion730Newer) {
            readCacheHitRatio = Math.min(
                    calculateRatioReturnZeroDivideZero
                            (100 * sectorReadCacheHits, sectorReads), 100);

            writeCacheHitRatio = Math.min(
                    calculateRatioReturnZeroDivideZero
                            (100 * sectorWriteCacheHits, sectorWrites), 100);
        } else {
            readCacheHitRatio = Math.min(
                    calculateRatioReturnZeroDivideZero
                            (100 * trackReadCacheHits, trackReads), 100);

            writeCacheHitRatio = Math.min(
                    calculateRatioReturnZeroDivideZero
                            (100 * trackWriteHits, trackWrites), 100);
        }

        Double totalCacheHitRatio;

        // The total is null if either side is negative, 0 when both sides are 0, and otherwise
        // computed from combined hits over combined operations of the same counter family.
        if (readCacheHitRatio < 0 || writeCacheHitRatio < 0) {
            totalCacheHitRatio = null;
        } else if (readCacheHitRatio == 0 && writeCacheHitRatio == 0){
            totalCacheHitRatio = 0.0;} else {
            if (isVersion730Newer) {
                totalCacheHitRatio = Math.min(
                        calculateRatioReturnZeroDivideZero
                                (100 * (sectorReadCacheHits + sectorWriteCacheHits),
                                        sectorReads + sectorWrites), 100);
            } else {
                totalCacheHitRatio = Math.min(
                        calculateRatioReturnZeroDivideZero
                                (100 * (trackReadCacheHits + trackWriteHits),
                                        trackReads + trackWrites), 100);
            }

        }

        // Average response time per operation; zero operations give 0 and negative inputs give -1.
        double readResponseTimeMillisec = calculateRatioReturnZeroDivideZero(readResponseTime, readOperations);
        double writeResponseTimeMillisec = calculateRatioReturnZeroDivideZero(writeResponseTime, writeOperations);
        double totalResponseTimeMillisec;

        //here were have two "bad" cases:
        //totalReadOps or totalWriteOps were negative
        //readResponseTime or writeResponseTime were negative
        if (totalIORequests == -1 || readResponseTimeMillisec == -1 || writeResponseTimeMillisec == -1) {
            totalResponseTimeMillisec = -1;
        } else {
            // Weighted by share of operations: 2 ms reads at 30 of 40 operations and 6 ms writes
            // at 10 of 40 give 1.5 + 1.5 = 3.
            totalResponseTimeMillisec = readResponseTimeMillisec
                    * calculateRatioReturnZeroDivideZero(readOperations, totalIORequests)
                    + writeResponseTimeMillisec
                    * calculateRatioReturnZeroDivideZero(writeOperations, totalIORequests);
        }

        final IbmSvcCliServerVolumeSample derivedSample =
                volumeSamples.getCreateSample(deltaCounter.getvDiskId());
        derivedSample.setReadResponseTime(readResponseTimeMillisec);
        derivedSample.setWriteResponseTime(writeResponseTimeMillisec);
        derivedSample.setTotalResponseTime(totalResponseTimeMillisec);
        derivedSample.setReadThroughput(readThroughputMB);
        derivedSample.setWriteThroughput(writeThroughputMB);
        // Totals sum only the non-negative parts, as judged by PerformanceUtils.
        derivedSample.setTotalThroughput(PerformanceUtils.sumNonNegativeValues(readThroughputMB, writeThroughputMB));
        derivedSample.setReadIOPs(readIOPS);
        derivedSample.setWriteIOPs(writeIOPS);
        derivedSample.setTotalIops(PerformanceUtils.sumNonNegativeValues(readIOPS, writeIOPS));
        derivedSample.setReadCacheHitRatio(readCacheHitRatio);
        derivedSample.setWriteCacheHitRatio(writeCacheHitRatio);
        derivedSample.setTotalCacheHitRatio(totalCacheHitRatio);
        derivedSample.setPartialBlocksRatio(null);
        derivedSample.setWritePending(null);
        // Compression figures are set only for volumes present in the foundation volume map; the
        // savings value is divided by 1024 cubed.
        if (performanceContext.getVolumeMap().get(deltaCounter.getvDiskId()) != null) {
            derivedSample.setCompressionSavingsPercent(performanceContext.getVolumeMap()
                    .get(deltaCounter.getvDiskId()).getCompressionPercentage());
            derivedSample.setCompressionSavingsTotal(performanceContext.getVolumeMap()
                    .get(deltaCounter.getvDiskId()).getCompressionSavings() / (1024 * 1024 * 1024d));
        }
    }

    /**
     * Ratio helper: a zero denominator gives 0, so both 0/0 and 5/0 give 0. A positive denominator
     * with a non-negative numerator gives the quotient, and anything else gives -1.
     */
    private double calculateRatioReturnZeroDivideZero(double nominator, double denominator) {
    	if (denominator == 0.0){
    		return 0.0;
    	} else if (denominator > 0 && nominator >=0) {
            return nominator / denominator;
        } else {
            return -1;
        }
    }

    /**
     * Downloads and parses every file into the handler, then clears the remote copies; an
     * exception while parsing skips the cleanup.
     */
    private SVCPerformanceCounters
    collectAndRecordStatsFromNodes(SSHClient sshClient,
                                   SVCStatsFileHandler svcStatsFileHandler, Set<IOStatsDumpFile> statsDumpFiles)
            throws DataSourceErrorException, FrameworkException {
        retrieveAndParseIOStatsFiles(sshClient, statsDumpFiles, svcStatsFileHandler);
        cleanupFiles(sshClient, statsDumpFiles);
        return svcStatsFileHandler.getSvcPerformanceCounters();
    }

    /**
     * Skipped when cleanup is disabled or when simulating. Files of the config node are left in
     * place, so only files of other nodes get cleardumps, and a failed cleardumps only logs an
     * error.
     */
    private void cleanupFiles(SSHClient sshClient,
                              Set<IOStatsDumpFile> filesToDelete)
            throws DataSourceErrorException {
        if (!getConfiguration().isToCleanupDumpedStatsFiles() || getConfiguration().isSimulating()) {
            return;
        }
        // Clean up remote files
        for (IOStatsDumpFile statsDumpFile : filesToDelete) {
            if (isConfigNode(statsDumpFile.getNodeId())) {
                continue;
            }
            String command =
                    "svctask cleardumps -prefix /dumps/iostats/" + statsDumpFile.getFileName();
            CommandResult cpdumpsCommandResult =
                    retrieveCommandResult(sshClient, command);

            if (cpdumpsCommandResult.getExitCode() != 0) {
                // a failed cleanup is only logged, it does not fail the poll
                logger.error("error executing " + command + ", result: " + cpdumpsCommandResult, null);
            }
        }
    }

    /**
     * Lists the iostats dumps on every node and returns the newest batch in which every expected
     * file is present, leaving out files already processed. It returns an empty set when no such
     * batch exists.
     */
    private Set<IOStatsDumpFile> collectStatsDumpFiles(IbmSvcFoundationSummaryData performanceContext,
                                                       SSHClient sshClient,
                                                       Set<String> nodeIds,
                                                       Set<IOStatsDumpFile.StatsType> ioStatsType)
            throws DataSourceErrorException {

        final SortedMap<String, Set<IOStatsDumpFile>> filesByDateTime = new TreeMap<>();
        final Set<IOStatsDumpFile> skippedFiles = new HashSet<>();

        // The expected batch size is this count times the number of nodes; for example, 3 types on
        // 2 nodes need 6 files.
        final int numberOfPerfFilesPerNode = ioStatsType.size();

        String command;
        String version = performanceContext.getVersion();
        boolean isFlashSystem = performanceContext.isFlashSystem();
        // Version 6.0 and later, flash systems and unknown versions list with lsdumps under
        // /dumps/iostats. Older versions use lsiostatsdumps, where a node whose listing cannot be
        // parsed is logged and left out instead of failing the poll.
        if (version == null || VersionComparator.compareVersions(version, "6.0") >= 0 || isFlashSystem) {
            for (String nodeId : nodeIds) {
                command = "svcinfo lsdumps -nohdr -delim : -prefix /dumps/iostats " + nodeId;
                CommandResult lsdumpsCommandResult = retrieveCommandResult(sshClient, command);
                String result = lsdumpsCommandResult.getOutput();
                String[] resultLines = result.split("[\n\r]");
                getStatsFiles(ioStatsType, filesByDateTime, skippedFiles, nodeId, command, resultLines);
            }
        } else {
            for (String nodeId : nodeIds) {
                command = "svcinfo lsiostatsdumps -nohdr -delim : " + nodeId;
                CommandResult lsdumpsCommandResult = retrieveCommandResult(sshClient, command);

                String result = lsdumpsCommandResult.getOutput();
                String[] resultLines = result.split("[\n\r]");
                try {
                    getStatsFiles(ioStatsType, filesByDateTime, skippedFiles, nodeId, command, resultLines);
                } catch (DataSourceErrorException e) {
                    logger.info(PackageContext.getLogPrefix() + " -  error getting performance for node " + nodeId + ": " + e.getMessage());
                }
            }
        }

        // Batches are keyed by the date and time fields of the file names in a TreeMap, so lastKey
        // is the greatest key in string order; the loop walks down from that key.
        while (!filesByDateTime.isEmpty()) {
            final Set<IOStatsDumpFile> latestStatsFiles = filesByDateTime.get(filesByDateTime.lastKey());
            // A short batch is logged with its file names before it is removed.
            if (latestStatsFiles.size() < numberOfPerfFilesPerNode * nodeIds.size()) {

                String warnMsg1 = "Expected number of stats files: " + numberOfPerfFilesPerNode * nodeIds.size() +
                        ", but the actual number of stats files: " + latestStatsFiles.size();
                StringBuilder warnMsg2 = new StringBuilder("The latest stats files are: ");
                for (IOStatsDumpFile file : latestStatsFiles) {
                    warnMsg2.append(file.getFileName()).append(' ');
                }

                logger.warn(logPrefix + " - " + warnMsg1);
                logger.warn(logPrefix + " - " + warnMsg2);

                // incomplete batch: drop it and try the next older one
                filesByDateTime.remove(filesByDateTime.lastKey());
            } else if (latestStatsFiles.size() == numberOfPerfFilesPerNode * nodeIds.size()) {
                // Skipped files are a subset of the processed set, so this test is true exactly
                // when some processed file is no longer listed as already seen. Those files are
                // removed, leaving only entries still on the device.
                if (processedFiles.size() > skippedFiles.size()) {
                    // remove old files from processed files
                    final Set<IOStatsDumpFile> copiedFiles = new HashSet<IOStatsDumpFile>(processedFiles);
                    copiedFiles.stream()
                            .filter(file -> skippedFiles.contains(file) == false)
                            .forEach(processedFiles::remove);
                }

                // we've found the latest batch of files so we'll return those and thus exit the loop
                // and add them to processed files in context
                filesByDateTime.values().forEach(processedFiles::addAll);
                // Returns the newest batch. Every batch still in the map, older ones included, has
                // just been marked processed, so a later poll never goes back to an older
                // interval.
                return latestStatsFiles;

            } else { // there are more files than expected
                // An oversized batch fails the poll, and the error lists the files found.
                String error = "Found more stats files than expected: " + ParseUtils.toSeparatedString(latestStatsFiles,
                        ',');
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error,
                        error);
            }
        }

        // all the attempts to collect the arrays stats files failed
        logger.warn(
                "Not all stats files were found on the svc cluster. " +
                        "We should see these on the next poll, or the polling interval should be increased.");
        // The caller treats this empty result as no data for the poll and keeps its baseline.
        return Collections.emptySet();
    }

    /**
     * Parses dump listing lines of the form index:filename, and any non-blank line without exactly
     * two colon-separated fields fails. The underscore-separated parts of the file name give the
     * stats type (0), node panel name (2), date (3) and time (4), so a shorter name throws. A
     * matching file goes to skippedFiles when already processed, otherwise into the batch for its
     * date and time.
     */
    private void getStatsFiles(Set<IOStatsDumpFile.StatsType> ioStatsType,
                               SortedMap<String, Set<IOStatsDumpFile>> filesByDateTime,
                               Set<IOStatsDumpFile> skippedFiles,
                               String nodeId,
                               String command,
                               String[] resultLines)
            throws DataSourceErrorException {
        for (String resultLine : resultLines) {
            final String line = resultLine.trim();
            if (!line.isEmpty()) {
                String[] fields = line.split(COLON_DELIMITER);
                if (fields.length != 2) {
                    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                            "Wrong number of fields found in result of \"" + command + "\"",
                            "Wrong number of fields found in result of \"" + command + "\"");
                }

                final String remoteFileName = fields[1];

                final String [] fileNameFields = remoteFileName.split("_");
                final IOStatsDumpFile.StatsType statsType = IOStatsDumpFile.StatsType.getStatsType(fileNameFields[0]);
                final String nodePanelName = fileNameFields[2];
                final String date = fileNameFields[3];
                final String time = fileNameFields[4];

                // On the config node, only files whose panel field names the config node, by panel
                // name or by serial-canister id, are kept. On any other node, every file of a
                // wanted type is kept.
                if (ioStatsType.contains(statsType) &&
                        (!isConfigNode(nodeId) ||
                                nodePanelName.equals(configNodePanelName) ||
                                enclosureSerialNumberWithCanisterId.equals(nodePanelName))) {
                    final IOStatsDumpFile file = new IOStatsDumpFile(nodeId, remoteFileName, statsType);
                    if (processedFiles.contains(file)) {
                        skippedFiles.add(file);
                    } else {
                        Set<IOStatsDumpFile> filesForGivenDateTime = filesByDateTime.computeIfAbsent(date + time, k -> new HashSet<>());
                        filesForGivenDateTime.add(file);
                    }
                }
            }
        }
    }

    /**
     * Runs a command, retrying after a 30 s pause while stderr says the system is busy. The retry
     * count caps the total attempts: with 3 configured, the third busy failure throws, and with 0
     * or 1 the first one does. Any other non-zero exit throws at once.
     */
    private CommandResult retrieveCommandResult(SSHClient sshClient, String lsiostatsdumpsCommand)
            throws DataSourceErrorException {

        int retries = getConfiguration().getNumberOfRetries();
        CommandResult lsiostatsdumpsCommandResult;
        try {
            /* Retries while the system reports busy, up to the configured number of retries */
            while (true) {
                lsiostatsdumpsCommandResult =
                        sshClient.execute(lsiostatsdumpsCommand, getConfiguration().getTimeoutInMilliseconds());

                if (lsiostatsdumpsCommandResult.getExitCode() == 0) {
                    break;
                }

                if (!lsiostatsdumpsCommandResult.getErrOutput().contains("The system is currently busy") || --retries <= 0) {
                    String errorMessage = "error executing " + lsiostatsdumpsCommand + "on node"
                            + getConfiguration().getIp() + ". Exit code " + lsiostatsdumpsCommandResult.getExitCode()
                            + ". Error message: " + lsiostatsdumpsCommandResult.getErrOutput();
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, errorMessage,
                            errorMessage);
                }
                try {
                    Thread.sleep(30*1000L);
                } catch (InterruptedException e) {
                    logger.error(getLogPrefix()
                            + " - interrupted while sleeping after system reported \"busy\"" + e.getMessage(), e);
                }
            }
        } catch (DataSourceErrorException e) {
            // In simulation, a command missing from the recording yields an empty successful
            // result, so callers see no output instead of an error.
            if (!PackageContext.isSimulating() || !e.getMessage().contains("Failed to simulate")) {
                throw e;
            } else {
                logger.info("skipping missing command: " + lsiostatsdumpsCommand);
                lsiostatsdumpsCommandResult = new CommandResult() {
                    @Override
                    public String getOutput() {
                        return "";
                    }

                    @Override
                    public String getErrOutput() {
                        return "";
                    }

                    @Override
                    public int getExitCode() {
                        return 0;
                    }
                };
            }
        }
        return lsiostatsdumpsCommandResult;
    }

    /**
     * Downloads every file before parsing any, so a failed transfer stops the poll before any file
     * reaches the handler.
     */
    private void retrieveAndParseIOStatsFiles(
            SSHClient sshClient,
            Set<IOStatsDumpFile> filesToRetrieve,
            SVCStatsFileHandler svcStatsFileHandler)
            throws DataSourceErrorException, FrameworkException {

        final List<DSInputStream> remoteFiles = new ArrayList<>(filesToRetrieve.size());
        for (IOStatsDumpFile remoteFile : filesToRetrieve) {
            DSInputStream fileIn = retrieveSvcFile(sshClient, remoteFile);
            remoteFiles.add(fileIn);
        }
        for (DSInputStream in : remoteFiles) {
            parseSVCStatsFile(in, svcStatsFileHandler);
        }
    }

    /**
     * <p>Determine the sorted set of node IDs and the configuration node.</p>
     *
     * @param performanceContext Additional version information required for flash systems.
     * @param sshClient Ssh client used to invoke CLI command.
     * @return A sorted set of node IDs.
     */
    private Set<String> determineNodeIdsAndConfigNode(IbmSvcFoundationSummaryData performanceContext,
                                                      SSHClient sshClient) throws DataSourceErrorException {

        // A TreeSet keeps the node ids sorted; the fallback parser in the catch below fills this
        // same set.
        final Set<String> nodeIds = new TreeSet<>();
        try {
            String delimiter = COMMA_DELIMITER;
            String command = "svcinfo lsnode -delim " + delimiter;
            CommandResult commandResult;
            try {
                commandResult = sshClient.execute(command, getConfiguration().getTimeoutInMilliseconds());
            } catch (DataSourceErrorException ex) {
                // In simulation, when the recording lacks the comma form, the command is replayed
                // with the colon delimiter instead.
                if (!isSimulating() || !ex.getMessage().contains("Failed to simulate")) {
                    throw ex;
                } else {
                    delimiter = COLON_DELIMITER;
                    command = "svcinfo lsnode -delim " + delimiter;
                    commandResult = sshClient.execute(command, getConfiguration().getTimeoutInMilliseconds());
                }
            }

            if (commandResult.getExitCode() != 0) {
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "error executing " + command, null);
            }

            final String result = commandResult.getOutput();
            final String[] resultLines = result.split("[\n\r]");
            final Map<String, Integer> headerToIndexMap = new HashMap<>();
            for (String resultLine : resultLines) {
                final String line = resultLine.trim();
                if (line.length() == 0) {
                    continue;
                }

                // The header row starts with id followed by the delimiter and maps column names to
                // indexes. A data row seen before it fails the status lookup.
                if (line.startsWith("id" + delimiter)) {
                    final String[] headerNames = line.split(delimiter, -1);
                    for (int i = 0; i < headerNames.length; ++i) {
                        final String headerName = headerNames[i];
                        headerToIndexMap.put(headerName, i);
                    }
                    continue;
                }

                String[] fields = line.split(delimiter, -1);
                Integer statusIndex = headerToIndexMap.get("status");
                if (statusIndex == null) {
                    final String msg = "Failed to find 'status' field in result of \"" + command + "\"";
                    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, msg, msg);
                }
                String status = fields[statusIndex];
                // Only nodes whose status is exactly online are used.
                if (!"online".equals(status)) {
                    continue;
                }

                String nodeId = fields[headerToIndexMap.get("id")];
                nodeIds.add(nodeId);
                final Integer configNodeIndex = headerToIndexMap.get("config_node");
                if (configNodeIndex == null) {
                    final String msg = "Failed to find 'config_node' field in result of \"" + command + "\"";
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
                }
                final String isConfigNode = fields[configNodeIndex];
                // yes marks the config node; any value other than yes or no fails the poll.
                switch (isConfigNode) {
                    case "no":
                        break;
                    case "yes":
                        configNodeId = nodeId;
                        final Integer panelNameIndex = headerToIndexMap.get("panel_name");
                        final Integer enclosureIdIndex = headerToIndexMap.get("enclosure_id");
                        // The config node's name comes from panel_name on flash systems and from
                        // enclosure_id otherwise; if the result is null or empty, the foundation's
                        // panel id for the node is used.
                        if (panelNameIndex != null &&
                                performanceContext.isFlashSystem()) {
                            configNodePanelName = fields[panelNameIndex];
                        } else if (enclosureIdIndex != null &&
                                !performanceContext.isFlashSystem()) {
                            configNodePanelName = fields[enclosureIdIndex];
                        }
                        if (configNodePanelName == null || configNodePanelName.length() == 0) {
                            configNodePanelName = performanceContext.getNodePanelId(nodeId);
                        }
                        final Integer serialNumberIndex = headerToIndexMap.get("enclosure_serial_number");
                        final Integer canisterIdIndex = headerToIndexMap.get("canister_id");
                        if (serialNumberIndex != null && canisterIdIndex != null) {
                            enclosureSerialNumberWithCanisterId =
                                    fields[serialNumberIndex] + "-" + fields[canisterIdIndex];
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("enclosure_serial_number and canister_id are not in the result.");
                            }
                        }
                        break;
                    default:
                        final String msg = "Unexpected configuration node indicator: " + isConfigNode;
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
                }
            }
            // Both config node fields are instance state from this or an earlier call; the poll
            // fails if either is still null or empty.
            if (configNodeId == null || configNodeId.length() == 0) {
                final String msg = "Could not determine a configuration node from \"svcinfo lsnode\" output: " +
                        commandResult.getOutput();
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }
            if (configNodePanelName == null || configNodePanelName.length() == 0) {
                final String msg = "Could not determine a configuration node panel name from \"svcinfo lsnode\" " +
                        "output: " + commandResult.getOutput();
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }
        } catch (DataSourceErrorException e) {
            // In a simulation whose recording lacks the headed lsnode command, parsing falls back
            // to the headerless form.
            if (e.getLogMessage() != null &&
                    e.getLogMessage().startsWith("Failed to find cmd") &&
                    isSimulating()) {
                // Do that for backward compatibility with old simulation data.
                determineNodeIdsAndConfigNodeForBackwardCompatibility(performanceContext, sshClient, nodeIds);
            } else {
                throw e;
            }
        }
        return nodeIds;
    }

    /**
     * Parses the headerless "svcinfo lsnode" output of older recordings.
     */
    private void determineNodeIdsAndConfigNodeForBackwardCompatibility(IbmSvcFoundationSummaryData performanceContext,
                                                                       SSHClient sshClient,
                                                                       Set<String> nodeIds) throws DataSourceErrorException {

        // Parses by position: field 0 is the id, 4 the status, 7 the config flag and 13 the panel
        // name when present. Rows with fewer than 13 fields fail.
        String command = "svcinfo lsnode -nohdr -delim :";
        CommandResult commandResult = sshClient.execute("svcinfo lsnode -nohdr -delim :", getConfiguration().getTimeoutInMilliseconds());

        if (commandResult.getExitCode() != 0) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "error executing svcinfo lsnode -nohdr -delim :", null);
        }

        final String result = commandResult.getOutput();
        final String[] resultLines = result.split("[\n\r]"); // this is node info lines
        for (String resultLine : resultLines) {
            final String line = resultLine.trim();
            if (line.length() == 0) {
                continue;
            }
            final String[] fields = line.split(":", -1);

            if (fields.length < 13) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                        "Found " + fields.length +
                                " fields. Should have at least 13 fields in result of \"svcinfo lsnode -nohdr -delim :\"",
                        null);
            }

            // Only offline nodes are skipped here, whereas the headed parser keeps only online
            // ones.
            if ("offline".equals(fields[4])) {
                continue;
            }

            String nodeId = fields[0];
            nodeIds.add(nodeId);
            if (fields[7].equals("no")) {
                // not the configuration node
            } else if (fields[7].equals("yes")) {
                configNodeId = fields[0];
                if (fields.length > 13) {
                    configNodePanelName = fields[13];
                } else {
                    configNodePanelName = performanceContext.getNodePanelId(nodeId);
                }
                // The serial-canister id comes from fields 16 and 15 when there are 17 or more
                // fields, or from fields 15 and 14 on a flash system with exactly 16.
                if (fields.length >= 17) {
                    enclosureSerialNumberWithCanisterId = fields[16] + "-" + fields[15];
                } else if (fields.length == 16 && performanceContext.isFlashSystem()) {
                    enclosureSerialNumberWithCanisterId = fields[15] + "-" + fields[14];
                }
            } else { // unexpected configuration node indicator
                final String msg = "Could not find expected configuration node indicator in: " + Arrays.toString(fields);
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }
        }
        if (configNodeId == null || configNodeId.length() == 0) {
            final String msg = "Could not determine a configuration node from \"svcinfo lsnode\" output: " +
                    commandResult.getOutput();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }
        if (configNodePanelName == null || configNodePanelName.length() == 0) {
            final String msg = "Could not determine a configuration node panel name from \"svcinfo lsnode\" " +
                    "output: " + commandResult.getOutput();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
        }
    }

    /**
     * Parses one stats file into the shared handler after resetting it. Empty streams, such as the
     * placeholder for a missing simulated file, are skipped. The reader decodes with the platform
     * default charset and is wrapped in BadXmlFilterReader before parsing.
     */
    private void parseSVCStatsFile(DSInputStream fileIn, SVCStatsFileHandler svcStatsFileHandler)
            throws DataSourceErrorException {
        try {
            if (fileIn.available() > 0) {
                InputSource is = new InputSource(new BadXmlFilterReader(new InputStreamReader(fileIn)));
                svcStatsFileHandler.reset();
                parser.parse(is, svcStatsFileHandler);
            }
        } catch (SAXException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "parsing problem in file:" + fileIn.getFileName(), "parsing problem in file:" + fileIn.getFileName(),
                    e);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                    "could not find file :" + fileIn.getFileName(), "could not find file:" + fileIn.getFileName(), e);
        }
    }

    /**
     * No start or stop work; all setup happens within each poll.
     */
    @Override
    protected void doStart() {
    }

    @Override
    protected void doStop() {
    }

    /**
     * Returns a local copy of a remote dump file. The local name comes from the sample log
     * directory and the key ip_filename; simulation copies the recorded stream to that name, while
     * live runs fetch it by SCP. The file is registered with the current recording sample before
     * it is opened. A missing simulated stream gives an unregistered empty in-memory stream.
     */
    private DSInputStream retrieveSvcFile(SSHClient sshClient, IOStatsDumpFile remoteFile)
            throws DataSourceErrorException, FrameworkException {

        String keyPrefix = getConfiguration().getIp();
        String remoteFilePath = "/dumps/iostats/" + remoteFile.getFileName();
        String key = keyPrefix + "_" + remoteFile.getFileName();

        try {
            String svcStatsFileName =
                    RecordingSample.formatFileName(
                            ServiceManager.getInstance().getLogsManager()
                                    .getDataSourceSampleLogDirectory(this), getConfiguration(),
                            DataSourceOutputFileType.recording, key, "txt");
            if (getConfiguration().isSimulating()) {
                DSInputStream simulationStream =
                        getConfiguration().getCurrentSimulationSample()
                                .getStreamByDescription(DataSourceOutputFileType.recording, keyPrefix, key);
                if (simulationStream == null) {
                    return new DSInputStream(new ByteArrayInputStream("".getBytes("UTF-8")), svcStatsFileName);
                }
                copyInputStreamToFile(simulationStream, svcStatsFileName);
            } else {
                sshClient.copyFileUsingSCP(remoteFilePath, svcStatsFileName);
            }

            getRecordingSession().getCurrentSample().addRecordingFileWithDescritpion(svcStatsFileName, keyPrefix, key);

            return new DSInputStream(new FileInputStream(svcStatsFileName), svcStatsFileName);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, e.getMessage(), null, e);
        }
    }

    /**
     * Copies in 128 KiB chunks until read returns no bytes; only the output file is closed here.
     */
    private static void copyInputStreamToFile(InputStream is, String fileName) throws IOException {
        byte[] buf = new byte[128 * 1024];
        int r = 0;
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            do {
                r = is.read(buf);
                if (r > 0) {
                    fos.write(buf, 0, r);
                }
            } while (r > 0);
        }
    }

    /**
     * crawlNow returns null; the retire-unreported-originators flag is always false, and its
     * setter ignores the value.
     */
    @Override
    public String crawlNow() {
        return null;
    }

    @Override
    public boolean isRetireUnreportedOriginators() {
        return false;
    }

    @Override
    public void setRetireUnreportedOriginators(boolean retireUnreportedOriginators) {
    }

    /**
     * Dotted numeric version ordered by comparing components from the left; when one is a prefix
     * of the other the longer is greater, so 7.3 sorts before 7.3.0.
     */
    public static class Version implements Comparable<Version> {

        private final static Pattern versionPattern = Pattern.compile("\\d+(?:\\.\\d+)*");
        private final String versionString;
        public final List<Integer> versionList;

        /**
         * Throws IllegalArgumentException when the string contains no digits.
         */
        public Version(String version) throws IllegalArgumentException {

            this.versionString = version;
            this.versionList = extractDigitList(version);
        }

        @Override
        public int compareTo(Version that) {
            int minLen = Math.min(versionList.size(), that.versionList.size());
            for (int i = 0; i < minLen; i++) {
                if (versionList.get(i) < that.versionList.get(i)) {
                    return -1;
                } else if (versionList.get(i) > that.versionList.get(i)) {
                    return 1;
                }
            }
            if (versionList.size() == that.versionList.size()) {
                return 0;
            } else {
                return (versionList.size() < that.versionList.size()) ? -1 : 1;
            }
        }

        /**
         * Uses the first run of dot-separated digits anywhere in the string: v7.8.1 build 2 gives
         * [7, 8, 1]. A component too large for int throws NumberFormatException.
         */
        public static List<Integer> extractDigitList(String version) {
            Matcher m = versionPattern.matcher(version);
            if (!m.find()) {
                throw new IllegalArgumentException(
                        "Version string does not contain numeric sequence separated by .'s : " + version);
            }
            String numbers = m.group(0);
            List<Integer> res = new ArrayList<Integer>();
            StringTokenizer tok = new StringTokenizer(numbers, ".");
            while (tok.hasMoreTokens()) {
                res.add(Integer.parseInt(tok.nextToken()));
            }
            return res;
        }

        @Override
        public String toString() {
            return versionString;
        }

        /**
         * Equality also compares the original string, so v7.3 and 7.3 compare as 0 yet are not
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Version version = (Version) o;
            return versionList.equals(version.versionList) && versionString.equals(version.versionString);
        }

        @Override
        public int hashCode() {
            // Hashes both fields, in line with equals.
            int result = versionString.hashCode();
            result = 31 * result + versionList.hashCode();
            return result;
        }
    }
}
