/*
 * Collects per-node performance statistics from an Isilon array over SSH on each poll and reports
 * them as node, aggregate storage, qtree and storage pool samples. doArrayPerformance reads the
 * microcode and recording versions from the foundation summary data, then fills one shared map of
 * IsilonNodePerfStats. It fills the map either through a live stream SSH client or, in simulation,
 * through a recording SSH client replayed by runSimulationOnlyWithoutStreamSshClient. Both paths
 * run the same history and node statistics commands over a time window ending at the array's own
 * clock. The map is then turned into samples, reported in a fixed order under one shared
 * timestamp, and flushed.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonDataSource;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCLIReader;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonCommand.Command;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonRecordingSSHClient;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport.IsilonSshClient;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders.IsilonNodePerfStats;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders.NodeStatisticsParser;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders.Type1NodeStatisticsParser;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.builders.Type2NodeStatisticsParser;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.config.IsilonPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonStorageNodeSample;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.transformer.IsilonQtreeTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.transformer.IsilonStorageTransformerFromNodes;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.StandardPerformanceContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.DefaultRecordingStreamsProvider;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.RecordingSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StandardStoragePerformancePackage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Storage performance package for Isilon, keyed by Storage.StorageKey and fed by
 * IsilonFoundationSummaryData from the foundation package of the same data source.
 */
public class IsilonPerformancePackage extends
        StandardStoragePerformancePackage<IsilonPerformanceConfiguration, Storage.StorageKey, IsilonFoundationSummaryData>
{
    private static final Logger logger = Logger.getLogger(IsilonPerformancePackage.class);

    /**
     * Pairs the STORAGE_NODE element type with the Isilon node sample class so that per-node
     * sample sets are typed consistently when they are reported.
     */
    public static final SampleMetadata<IsilonStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA = new SampleMetadata<>(ElementType.STORAGE_NODE, IsilonStorageNodeSample.class);
    /**
     * Same pairing for the STORAGE element type, used for the aggregate array sample set built
     * from the node samples.
     */
    public static final SampleMetadata<IsilonServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA = new SampleMetadata<>(ElementType.STORAGE, IsilonServerStorageSample.class);

    public IsilonPerformancePackage(BaseDataSource dataSource, IsilonPerformanceConfiguration configuration, DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener storagePerformanceListener, ClockSynchronizer clockSynchronizer)
    {
        super(dataSource, configuration, dataSourceSampleListener, storagePerformanceListener, clockSynchronizer);
    }

    /**
     * Nothing is opened at package start; SSH connections are created and closed within each
     * doArrayPerformance call.
     */
    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException
    {

    }

    /**
     * Nothing is held between polls, so there is nothing to release here.
     */
    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException
    {

    }

    /**
     * Runs one poll: gathers raw node statistics, converts them into samples, reports every sample
     * set and flushes them. It returns without reporting anything if the stream path hits an
     * IllegalArgumentException. Any exception thrown during conversion or reporting, including a
     * DataSourceErrorException, is rewrapped as an INTERNAL_ERROR.
     */
    @Override
    protected void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException
    {
        // We need to get the foundation lock in order to get the microcode version of the array
        StandardPerformanceContext<Storage.StorageKey, IsilonFoundationSummaryData> storageContext = getFoundationDataProcessor().synchronizeAndGetSingleContext();
        // The same summary object supplies the storage key, the versions that choose the command
        // set and client, and later the qtree data.
        IsilonFoundationSummaryData isilonFoundationSummaryData = storageContext.getFoundationSummaryData();
        Storage.StorageKey key = isilonFoundationSummaryData.getStorageKey();

        //OneFS versions older than 8 would behave differently so finding out the version first
        String microcodeVersion = isilonFoundationSummaryData.getMicrocodeVersion();
        boolean isV8OrGreater = microcodeVersion != null && VersionComparator.compareVersions("8.0.0.0", microcodeVersion) <= 0;
        // StringUtils.isEmpty treats both null and "" as empty, so either value sends the poll to
        // the simulation branch.
        boolean isUsingStreamSshClient = !StringUtils.isEmpty(isilonFoundationSummaryData.getRecordingVersion());

        // Assumes the data source registers its foundation package under "foundation" as an
        // IsilonDataSource; its configuration supplies the SSH settings for both branches.
        IsilonDataSource foundationPackage = (IsilonDataSource) dataSource.getPackage("foundation");
        // Shared accumulator that both parsers write into; it stays empty if the simulation path
        // bails out before parsing.
        Map<String, IsilonNodePerfStats> allNodePerfStats = new HashMap<>();

        // The live branch reaches this point only when a recording version is present.
        if (isUsingStreamSshClient) //not a simulation
        {
            //regular case where we connect directly to the array using the stream SSH client

            try(IsilonSshClient sshClient = new IsilonSshClient(this,foundationPackage.getConfiguration());)
            {
                // open must succeed before any command runs; try-with-resources closes the client
                // even when parsing throws.
                sshClient.open();
                buildAllNodePerfStats(sshClient,allNodePerfStats , isV8OrGreater,isilonFoundationSummaryData);
            }
            catch(IOException ex) {
                // The exception message is passed as both the short and the detailed error text.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(), ex.getMessage(), ex);
            }
            catch (IllegalArgumentException ex) {
                // There was a problem - so drop out early and hopefully it will recover in the next poll
                logger.warn("Skipping the poll because " + ex.getMessage());
                // This also catches NumberFormatException, for example when the DATE output is not
                // numeric, because it extends IllegalArgumentException.
                return;
            }
        }
        else
        { //simulation mode: replay the recorded command output

            // Unlike the live branch, an IllegalArgumentException is swallowed inside this call,
            // so execution continues here and reports whatever the map holds.
            runSimulationOnlyWithoutStreamSshClient(allNodePerfStats, foundationPackage, isV8OrGreater, isilonFoundationSummaryData);
        }

        // From here on, a failure in any step aborts the rest, including the flush.
        try
        {
            // -----------------------------------------------------
            // Now report back usage SAMPLES (not metadata)
            // -----------------------------------------------------

            // For each of the nodes, we are going to create a StorageNodePerformance sample set
            ServerSampleSet<IsilonStorageNodeSample> allnodeMeasurementsSet = new ServerSampleSet<>(key, SERVER_STORAGE_NODE_SAMPLE_METADATA);

            // for storage as well
            ServerSampleSet<IsilonServerStorageSample> storageSampleSet = new ServerSampleSet<>(key, SERVER_STORAGE_SAMPLE_METADATA);


            // Builds one node sample per entry in the map; an empty map produces an empty node
            // set, and the storage aggregate is then built from no nodes.
            for (IsilonNodePerfStats nodeStats : allNodePerfStats.values())
            {
                // Runs before any average getter is read on this node, so the values copied below
                // come from the averages just computed.
                nodeStats.calculateAverages();
                IsilonStorageNodeSample nodeMeasurements = new IsilonStorageNodeSample(nodeStats.getId());

                // The average latency is multiplied by 1000, so 0.004 becomes 4.
                nodeMeasurements.setTotalResponseTime(nodeStats.getAvgLatency() * 1000);
                // Throughput averages pass through convertBytestoMegaBytes, for example 5242880
                // becomes 5.0.
                nodeMeasurements.setReadThroughput(convertBytestoMegaBytes(nodeStats.getAvgDiskReadThroughputRate()));
                nodeMeasurements.setWriteThroughput(convertBytestoMegaBytes(nodeStats.getAvgDiskWriteThroughputRate()));
                // IOPS and utilization averages are copied without scaling.
                nodeMeasurements.setReadIops(nodeStats.getAvgDiskReadOperations());
                nodeMeasurements.setWriteIops(nodeStats.getAvgDiskWriteOperations());
                nodeMeasurements.setUtilization(nodeStats.getAvgNodeUtilization());

                // File system throughput uses the same divide-by-1024-twice conversion as disk
                // throughput.
                nodeMeasurements.setFilesystemReadThroughput(convertBytestoMegaBytes(nodeStats.getAvgFileSystemReadThroughputRate()));
                nodeMeasurements.setFilesystemWriteThroughput(convertBytestoMegaBytes(nodeStats.getAvgFileSystemWriteThroughputRate()));
                nodeMeasurements.setFilesystemReadIops(nodeStats.getAvgFileSystemReadOperations());
                nodeMeasurements.setFilesystemWriteIops(nodeStats.getAvgFileSystemWriteOperations());

                allnodeMeasurementsSet.addSample(nodeMeasurements);
            }

            // One timestamp is shared by every sample set reported in this poll so they line up in
            // time.
            long sampleTimeMilliSecs = getCachedServerTime();

            IsilonQtreeTransform isilonQtreeTransform = new IsilonQtreeTransform();
            // Qtree samples come from the foundation summary data, not from the SSH command
            // output.
            ServerQtreeSampleSet serverQtreeSampleSet = isilonQtreeTransform.transform(isilonFoundationSummaryData);

            // Keyed by the context key; no samples are added to it in this method before it is
            // reported.
            ServerStoragePoolSampleSet serverStoragePoolSampleSet = new ServerStoragePoolSampleSet(storageContext.getKey());

            // Node samples are reported before the aggregate step, which reads the same fully
            // built node set.
            reportStorageNodePerformance(storageContext, allnodeMeasurementsSet, sampleTimeMilliSecs, tracker);

            // store them in this service (for reporting back to the server)
            reportStoragePerformanceFromNodes(storageContext, key, storageSampleSet, allnodeMeasurementsSet, sampleTimeMilliSecs, tracker);

            // store them in this service (for reporting back to the server)
            reportPerformance(serverQtreeSampleSet, sampleTimeMilliSecs, storageContext, tracker);
            // Every set is reported before the single flush below, so all of them reach the
            // listeners together.
            reportPerformance(serverStoragePoolSampleSet, sampleTimeMilliSecs, storageContext, tracker);

            // -----------------------------------------------------------------------------------------------
            // flush the samples to the registered performance listeners
            // -----------------------------------------------------------------------------------------------
            flushPerformanceData(storageContext, tracker);

        }
        catch (Exception e)
        {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed when parsing or reporting the performance data", "Received an exception and the message is " + e.getMessage(), e);
        }
    }
    /**
     * Runs the three performance commands through a recording client and fills the map. The map is
     * filled first from the history output by Type1NodeStatisticsParser, then from the node
     * statistics output by Type2NodeStatisticsParser. All three commands share one device time, so
     * they cover the same window.
     */
    private void buildAllNodePerfStats(RecordingSSHClient sshClient, Map<String,IsilonNodePerfStats> allNodePerfStats, IsilonConfiguration isilonConfiguration,boolean isV8OrGreater,IsilonFoundationSummaryData isilonFoundationSummaryData) throws IOException, DataSourceErrorException
    {



        // The array's clock, not the local one, ends the query window.
        long deviceTime = getCurrentDeviceTime(sshClient,isilonConfiguration);

        // The version flag picks the query form or the older form of each command.
        IsilonCLIReader reader = executeIsilonPerformanceCommand(sshClient, isilonConfiguration,deviceTime,
                (isV8OrGreater ? Command.ISI_STATISTICS_QUERY_HISTORY
                        : Command.ISI_STATISTICS_HISTORY));
        // Both parsers add into the same map, so the Type1 pass runs before the Type2 pass.
        NodeStatisticsParser parser = new Type1NodeStatisticsParser();
        parser.parsePerformanceCommandOutput(isilonFoundationSummaryData,reader,allNodePerfStats);

        reader = executeIsilonPerformanceCommand(sshClient, isilonConfiguration,deviceTime,
                (isV8OrGreater ? Command.ISI_NODE_STATISTICS_QUERY
                        : Command.ISI_NODE_STATISTICS));
        parser = new Type2NodeStatisticsParser();
        parser.parsePerformanceCommandOutput(isilonFoundationSummaryData,reader,allNodePerfStats);

        // 3. Also run ISI CLUSTER STATISTICS; its output is not used
        try
        {
            // Only DataSourceErrorException is suppressed; any other exception from this command
            // still propagates.
            executeIsilonPerformanceCommand(sshClient,
                    isilonConfiguration, deviceTime,(isV8OrGreater ? Command.ISI_CLUSTER_STATISTICS_QUERY
                            : Command.ISI_CLUSTER_STATISTICS));
        }
        catch (DataSourceErrorException ex)
        {
            // A failure of this command is ignored
        }

    }

    /**
     * Live-path variant that runs only the history and node statistics commands, reading each
     * output through a stream. Each reader is closed by try-with-resources before the next command
     * starts.
     */
    private void buildAllNodePerfStats(IsilonSshClient sshClient, Map<String,IsilonNodePerfStats> allNodePerfStats, boolean isV8OrGreater, IsilonFoundationSummaryData isilonFoundationSummaryData) throws DataSourceErrorException, IOException
    {
        // Long.valueOf throws NumberFormatException on non-numeric output; the caller treats that
        // as a skipped poll.
        long deviceTime = Long.valueOf(sshClient.getFirstLine(Command.DATE));
        //1. ISI STATISTICS HISTORY
        String statisticsCommand = constructDynamicIsilonNodePerformanceCommand(
                isV8OrGreater ? Command.ISI_STATISTICS_QUERY_HISTORY.toString() : Command.ISI_STATISTICS_HISTORY.toString(), deviceTime);
        // The reader wraps the command's stream; closing it when the block ends releases the
        // stream before the second command is issued.
        try( IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(statisticsCommand))
           ){
            NodeStatisticsParser parser = new Type1NodeStatisticsParser();
            parser.parsePerformanceCommandOutput(isilonFoundationSummaryData, reader, allNodePerfStats);
        }

        //2. ISI NODE STATISTICS
        String nodeStatisticsCommand = constructDynamicIsilonNodePerformanceCommand(
                isV8OrGreater ? Command.ISI_NODE_STATISTICS_QUERY.toString() : Command.ISI_NODE_STATISTICS.toString(), deviceTime);
        // Uses the same deviceTime as the history command, so both outputs describe the same
        // window.
        try( IsilonCLIReader reader = new IsilonCLIReader(sshClient.executeIsilonCommandWithStreamReader(nodeStatisticsCommand));
           ){
            NodeStatisticsParser parser = new Type2NodeStatisticsParser();
            parser.parsePerformanceCommandOutput(isilonFoundationSummaryData, reader, allNodePerfStats);
        }

    }

    /**
     * Derives array-level samples from the node samples and reports them. allnodeMeasurementsSet
     * must already hold every node sample, because the transform reads it to fill storageSampleSet
     * under the key's string form.
     */
    private void reportStoragePerformanceFromNodes(StandardPerformanceContext<Storage.StorageKey, IsilonFoundationSummaryData> storageContext,
                                                   Storage.StorageKey key,
                                                   ServerSampleSet<IsilonServerStorageSample> storageSampleSet,
                                                   ServerSampleSet<IsilonStorageNodeSample> allnodeMeasurementsSet,
                                                   long sampleTimeMilliSecs,
                                                   TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException
    {
        // 1. Transform the set of node performance to aggregate array style usage
        new IsilonStorageTransformerFromNodes().transform(allnodeMeasurementsSet, storageSampleSet, key.toString());

        // 2. Report back the performance data for the array
        reportPerformance(storageSampleSet, sampleTimeMilliSecs, storageContext, tracker);
    }

    /**
     * Reports the node sample set to the performance service under the given timestamp.
     */
    private void reportStorageNodePerformance(StandardPerformanceContext<Storage.StorageKey, IsilonFoundationSummaryData> storageContext,
                                              ServerSampleSet<IsilonStorageNodeSample> allnodeMeasurementsSet,
                                              long sampleTimeMilliSecs,
                                              TimeoutTracker tracker) throws DataSourceErrorException, FrameworkException
    {
        // Report back storage node usage
        reportPerformance(allnodeMeasurementsSet, sampleTimeMilliSecs, storageContext, tracker);
    }

    /**
     * Substitutes the time window into the command text and runs it through IsilonCommand using
     * the foundation configuration.
     */
    private IsilonCLIReader executeIsilonPerformanceCommand(RecordingSSHClient sshClient, IsilonConfiguration isilonConfiguration,long deviceTime, Command command)
            throws DataSourceErrorException
    {
        return IsilonCommand.executeCommandString(constructDynamicIsilonNodePerformanceCommand(command.toString(), deviceTime),
                sshClient, isilonConfiguration);
    }

    /**
     * This is required. The isilon system dictates the date/time of the array and is not necessarily in synchronisation
     * with the current time, so we need to first get the current time from the array and then ask for a snapshot
     * of the poll interval that ends at this time.
     */
    private long getCurrentDeviceTime(RecordingSSHClient sshClient, IsilonConfiguration isilonConfiguration) throws IOException,DataSourceErrorException
    {
        // Only the first line of the DATE output is read, and it must parse as a long.
        return Long.parseLong(IsilonCommand.execute(Command.DATE,sshClient,
                isilonConfiguration).readLine());
    }
    /**
     * Will replace the $beginTime and $endTime so that we only get the set number of samples that we want to
     */
    private String constructDynamicIsilonNodePerformanceCommand(final String originalCommandString, long endTime)
    {
        // The poll interval is converted from milliseconds to seconds, so the window is in the
        // same units as the device time. For example, endTime 1000000 with a 300000 ms poll gives
        // beginTime 999700.
        long beginTime = endTime -  getConfiguration().getPollTimeMillis() / 1000;


        // The dollar sign is escaped because replaceAll treats the pattern as a regex, where an
        // unescaped $ is an end anchor. The replacements are plain digits, with at most a minus
        // sign, so they need no escaping.
        return originalCommandString.replaceAll("\\$beginTime", beginTime + "")
                .replaceAll("\\$endTime", endTime + "");
    }

    /**
     * Uses binary megabytes: the value is divided by 1024 twice.
     */
    private double convertBytestoMegaBytes(double valueInBytes){
        return valueInBytes / 1024 / 1024;
    }

    /**
     * Replays recorded output through a recording SSH client and fills the map. It refuses to run
     * unless the foundation package is simulating, and it always logs out a client once one has
     * been created.
     */
    private void runSimulationOnlyWithoutStreamSshClient(Map<String, IsilonNodePerfStats> allNodePerfStats,
                                                         IsilonDataSource foundationPackage,
                                                         boolean isV8OrGreater,
                                                         IsilonFoundationSummaryData isilonFoundationSummaryData) throws DataSourceErrorException{

        // Guards against reaching the recording path on a live array without a recording version.
        if(!foundationPackage.isSimulating())
        {
            String error = "This code only runs in simulation mode";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,error ,error);
        }
        RecordingSSHClient sshClient = null;
        try
        {
            SSHClientFactoryJSCH sshClientFactory = new SSHClientFactoryJSCH();

            // The recording client uses this package's own configuration for the retry count and,
            // below, for the login details, while the commands use the foundation configuration.
            sshClient = new IsilonRecordingSSHClient(getLogPrefix(), sshClientFactory,
                    new DefaultRecordingStreamsProvider(this), isSimulating(), getConfiguration().getRetryCount());

            sshClient.login(getConfiguration().getUser(), getConfiguration().getPassword(),
                    getConfiguration().getIP(), getConfiguration().getSSHPort(), getConfiguration().getTimeoutMilliseconds());



            // This call runs the three-command variant, including the cluster statistics command.
            buildAllNodePerfStats(sshClient,allNodePerfStats , foundationPackage.getConfiguration(),isV8OrGreater,isilonFoundationSummaryData);

        }
        catch(IOException ex) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, ex.getMessage(), ex.getMessage(), ex);
        }
        catch (IllegalArgumentException ex) {
            // There was a problem - so drop out early and hopefully it will recover in the next poll
            logger.warn("Skipping the poll because " + ex.getMessage());
            // Returning here leaves the map possibly partially filled, and doArrayPerformance
            // still reports from it.
            return;
        }
        finally{
            if (sshClient != null)
            {
                // The client is assigned before login, so logout runs even when login or a command
                // fails.
                sshClient.logout();
            }
        }
    }


}
