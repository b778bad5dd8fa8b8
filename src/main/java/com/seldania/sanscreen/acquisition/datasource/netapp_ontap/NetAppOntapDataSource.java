package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord.ClusterApplicationRecordService;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCounterDatas;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform.OntapTransformer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.util.common.DataSourceTestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * NetApp Clustered Data ONTAP(R) has two collection mechanisms: Simulation/file based collection and api based collection
 */
public class NetAppOntapDataSource extends BaseStorageFoundationPackage<NetAppOntapFoundationConfiguration, NetAppOntapFoundationSummaryData> {

    private static final Logger LOG = Logger.getLogger(NetAppOntapDataSource.class);

    //Perf data from last poll
    private final ZapiClusterRoot lastClusterRoot = new ZapiClusterRoot("foundation");
    /**
     * The cached rows keep only uuid, names, aggregation statuses, constituent counts, timestamp
     * and one ops counter per instance. These fields are null until getOrCreateLastClusterPerf
     * first runs.
     */
    private ZapiPerfObjectName lastVolumeStats;
    private ZapiPerfObjectName lastVolumeWorkloadStats;
    private ZapiPerfObjectName lastLunStats;

    /**
     * Null until the first successful application record registration. It is handed back to the
     * service on each poll.
     */
    private Long lastCheckinTime = null;
    private boolean firstPoll = true;
    private NetAppOntapPerformanceConfiguration perfConfig = null;

    public NetAppOntapDataSource(BaseDataSource bDataSource, NetAppOntapFoundationConfiguration configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener,
                                 DataSourceSampleListener dataSourceSampleListener, FoundationUpdateHandler foundationUpdateHandler,
                                 OriginatorProvider originatorProvider) {
        super(bDataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
    }

    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException {
        // create test result list
        List<PackageTestResult> results = new ArrayList<>();
        NetAppOntapFoundationConfiguration configuration = getConfiguration();

        //perform ping test
        results.add(DataSourceTestUtils.ping(configuration.getIP()));

        //Build and execute in collection test
        try {
            // Only DataSourceErrorException messages reach the user. Any other failure is logged
            // and reported as a permissions hint.
            ClusterBuilder.testCluster(this);
            // Test succeeded, command execution was successful
            results.add(PackageTestResult.commandExecutionSuccessful());
        } catch (DataSourceErrorException dsee) {
            results.add(PackageTestResult.commandExecutionFailed(dsee.getMessage()));
        } catch (Exception e) {
            LOG.error(buildLogMessage(this, e.getMessage()), e);
            results.add(PackageTestResult.commandExecutionFailed("Please check user permissions"));
        } // end of try-catch

        return results;
    }

    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException {
    }


    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException {
    }

    @Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException {
        //Capture the canonical base poll time to use for all transform(s)
        //Real time is authoritative, simulation is time shifted to appear as real time
        long canonicalPollStartTime;
        if (!isSimulating()) {
            canonicalPollStartTime = ServiceManager.getInstance().getCommunicationManager().getServerTime();
        } else {
            canonicalPollStartTime = System.currentTimeMillis();
        }

        //Collect the cluster data
        ZapiClusterRoot clusterRoot = ClusterBuilder.build(this);
        //Grab any errors that have happened in collection to (inspect and) aggregate and throw after reporting all received data
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        LOG.info(buildLogMessage(this, "collected"));

        // Report model data, noting that since simulations could run for many hours and simulation health can only be seen if the model is
        // present for the entire run of the simulation.
        //-1 = Never expire for simulation, which is the only place it is expected to return a number equal to or less than zero.
        int timeout = getPerfConfig() != null ? getPerfConfig().getModelTimeoutMin() : -1;
        // Reported before collection errors are thrown, so whatever data was received still
        // reaches listeners when collection partly failed.
        reportModelData(clusterRoot, null, timeout, TimeUnit.MINUTES);
        LOG.info(buildLogMessage(this, "model recorded"));

        //Current cluster ref. Single cluster only.
        ZapiCluster cluster = clusterRoot.getCluster();
        //Current cluster local last instance & key
        String clusterUuid = cluster.getUuid();
        // Must run before the transform so the last-stats fields are non-null on the first poll.
        // The cluster is created only once per instance, so its key uses the uuid seen on that
        // first poll.
        getOrCreateLastClusterPerf(clusterUuid);
        
        //Stop all processing in crawl mode.
        if (getConfiguration().isCrawling()) {
            // In crawl mode nothing is transformed or reported, and the cached counters stay as
            // they were; collection errors are still thrown.
            ZapiClient.throwAggregateErrors(this, zapiErrors, "foundation");
            return;
        }

        StorageRoot odataStorageRoot = new RootFactory(getConfiguration().getDataSourceName()).createStorageRoot(
                getOriginatorID(clusterUuid), "NetApp ONTAP");
        odataStorageRoot.setOriginatorKey(clusterUuid); //override the default storage key with the cluster uuid
        odataStorageRoot.getInfo().setCommunicationMethod("zapi", cluster.getVersion(), null);

        try {
            //Transform the collected responses to odata
            LOG.info(buildLogMessage(this, "transforming to odata..."));
            // The last-poll stats are passed as the previous sample. On the first poll they are
            // empty.
            OntapTransformer.transform(this, cluster, odataStorageRoot, lastVolumeStats, lastVolumeWorkloadStats, lastLunStats, canonicalPollStartTime);
            LOG.info(buildLogMessage(this, "transformed"));

            //Generate and upload the info for a devices, i.e.: foundation package
            LOG.info(buildLogMessage(this, "generating foundation summary..."));
            NetAppOntapFoundationSummaryData netAppCModeSummaryData = new NetAppOntapFoundationSummaryData(this, cluster, odataStorageRoot.getSingleStorage(),
                this.getConfiguration().isSimConvertedLegacy(), isSoftlayerEthCsvEnabled());
            LOG.info(buildLogMessage(this, "foundation summary generated"));

            //Register the application record on 8.2+ clusters
            if (cluster.atLeast("8.2")) {
                ClusterApplicationRecordService clusterApplicationRecordService = new ClusterApplicationRecordService(this, lastCheckinTime, clusterRoot);
                // The check-in time changes only when registration succeeds, so a failed
                // registration keeps the previous value for the next poll.
                if (clusterApplicationRecordService.register())
                    lastCheckinTime = clusterApplicationRecordService.getLastCheckinTime();
            }

            LOG.info(buildLogMessage(this, "reporting odata..."));
            //Report generated OData, i.e.: foundation package
            reportFoundationData(odataStorageRoot, cluster.getName(), netAppCModeSummaryData);
        } finally { //Success or failure cache current counter values for delta calculation next time
            // A missing perf object yields an empty one, which clears that cache instead of
            // leaving stale rows.
            cacheCurrentStats(cluster.getOrEmptyPerfObjName("volume"), lastVolumeStats, "total_ops");
            cacheCurrentStats(cluster.getOrEmptyPerfObjName("workload_volume"), lastVolumeWorkloadStats, "ops");
            cacheCurrentStats(cluster.getOrEmptyPerfObjName("lun"), lastLunStats, "total_ops");
            // Store the current counter data for reporting next time
            reportModelData(lastClusterRoot);
            
            // Throw the aggregate Exceptions collected from data collection since the model was successfully collected.
            ZapiClient.throwAggregateErrors(this, zapiErrors, "foundation");

        }

    }

    /**
     * Returns the cluster holding the last poll's perf data, creating it on first use
     */
    private ZapiCluster getOrCreateLastClusterPerf(String clusterUuid) {
        //Key of the cluster holding the last poll's perf data
        String lastClusterKey = clusterUuid + "-last";
        ZapiCluster lastClusterPerf = lastClusterRoot.getCluster();
        if (lastClusterPerf == null) {
            lastClusterPerf = lastClusterRoot.createAndAddCluster(lastClusterKey);
            lastVolumeStats = lastClusterPerf.getOrCreatePerfObjName("volume");
            lastVolumeWorkloadStats = lastClusterPerf.getOrCreatePerfObjName("workload_volume");
            lastLunStats = lastClusterPerf.getOrCreatePerfObjName("lun");
        }
        return lastClusterPerf;
    }

    /**
     * Update the cached counter values from the last iteration 'current' object to that of the current iteration. So as to
     * be able to perform the correct delta calculations next time
     */
    private static void cacheCurrentStats(ZapiPerfObjectName currentStats, ZapiPerfObjectName cache, String opsCol) {
        ZapiPerfObjectInstances cacheRows = cache.getPerfInstances();
        // Cleared first so instances absent from this poll are not carried forward.
        cacheRows.clear();
        for (ZapiPerfObjectInstance currentRow : currentStats.getPerfInstances()) {

            ZapiPerfObjectInstance cacheRow = cache.newPerfInst();
            cacheRow.setUuid(currentRow.getUuid());
            List<String> names = currentRow.getNames();
            names.forEach(cacheRow::addName);
            List<String> aggregationStatuses = currentRow.getAggregationStatuses();
            aggregationStatuses.forEach(cacheRow::addAggregationStatus);
            List<String> constituentCounts = currentRow.getConstituentCounts();
            constituentCounts.forEach(cacheRow::addConstituentCount);
            cacheRow.setTimestamp(currentRow.getTimestamp());
            cache.getPerfInstances().addUnique(cacheRow);

            ZapiCounterDatas cacheRowVals = cacheRow.getCounterDatas();
            // A counter is built for every instance but added only when the current row has the
            // ops column. Without that column, the instance is cached with no counter.
            ZapiCounterData cacheCellVal = cacheRow.newCounterData();
            ZapiCounterData currentCellVal = currentRow.getCounterDatas().get(opsCol);

            if (currentCellVal != null) {
                cacheCellVal.setName(opsCol);
                cacheCellVal.addValue(currentCellVal.getValue());
                cacheRowVals.addUnique(cacheCellVal);
            }
        }
    }

    /**
     * Example: prefix "p" and message "collected" give "p: collected".
     */
    public static String buildLogMessage(com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage, String message) {
        return String.format("%s: %s", ontapPackage.getLogPrefix(), message);
    }

    public boolean isFirstPoll() {
        return firstPoll;
    }
    
    /**
     * Loaded lazily from the data source's "storageperformance" package. A null result is not
     * cached, so the lookup repeats on each call until one is found.
     */
    public NetAppOntapPerformanceConfiguration getPerfConfig() {
        if(perfConfig == null) {
            DataSourceConfiguration dsConf = this.getDataSource().getConfiguration();
            PackageConfiguration genericPerfConfig = dsConf.getPackageConfiguration("storageperformance");
            perfConfig = (NetAppOntapPerformanceConfiguration) genericPerfConfig;
        }
        return perfConfig;
    }
    
    /**
     * False when no performance package is configured.
     */
    private boolean isSoftlayerEthCsvEnabled() {
        NetAppOntapPerformanceConfiguration perfConfig = this.getPerfConfig();
        return perfConfig != null && perfConfig.isSoftlayerEthCsvEnabled();
    }
}
