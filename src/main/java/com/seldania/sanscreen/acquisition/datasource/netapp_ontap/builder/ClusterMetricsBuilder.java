/*
 * Collects performance counters for one ONTAP cluster over a performance ZAPI client. For
 * simulated legacy clusters it first fills the summary's lif and iSCSI-lif maps from perf
 * instances. It then works out a thread count from the node map and the configuration, asks
 * PerformanceQueryFunction for that many per-thread targets, and runs them through
 * ParallelExecution with a no-op processor. An IOException is added to the root's aggregated
 * errors under "storageperformance" rather than thrown.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils.ThreadingUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.parallel.ParallelExecution;

import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Drives the queries to harvest a cluster of info.
 */
public class ClusterMetricsBuilder {

    private static final Logger LOG = Logger.getLogger(ClusterMetricsBuilder.class);
    /** Prefix this for all perf threads */
    private static final String POOL_PREFIX = "OntapPerformanceZapiQuery";
    /**
     * Metrics starts with a base cluster and harvests a lot more.
     *
     * @param perfPackage                   {@link com.seldania.sanscreen.acquisition.framework.datasource.Package}
     * @param clusterRoot                   root of the cluster being harvested
     * @param foundationConfig              NetApp Foundation configuration information
     * @param foundationSummary             foundation summary data of the cluster
     * @param perfConfig                    Performance harvest configuration
     * @throws DataSourceErrorException     if a fatal problem occurs
     */
    @SuppressWarnings({ "resource" })
    public static void collect(com.seldania.sanscreen.acquisition.framework.datasource.Package perfPackage,
                               ZapiClusterRoot clusterRoot,
                               NetAppOntapFoundationConfiguration foundationConfig,
                               NetAppOntapFoundationSummaryData foundationSummary,
                               NetAppOntapPerformanceConfiguration perfConfig)
            throws DataSourceErrorException {
        // The cluster comes from the root, and its version must already be known because the
        // legacy check below compares against it.
        ZapiCluster cluster = clusterRoot.getCluster();
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        try (ZapiClient client = ZapiClient.buildPerfClient(perfPackage,
                foundationConfig,
                foundationSummary,
                zapiErrors)) {

            // Populate the legacy lif perf-to-name and perf-to-node mappings before querying
            updateLegacyFoundationSummary(foundationSummary, cluster, client);

            //Use the foundationSummary nodeUuidToName map to lock executions to the appropriate parallel threads.
            int threadCount = ThreadingUtil.updatePerformanceThreadCount(foundationSummary.getNodeUuidToName(), perfConfig.getThreadCount(), perfConfig.getMinPerfThreadCount());
            LOG.debug("[PERF THREAD COUNT] " + threadCount);
            // The query function shares the cluster, the client, both configurations and the
            // summary, including any legacy maps filled above.
            PerformanceQueryFunction perfQueryFunction = new PerformanceQueryFunction(perfPackage,
                                                                                      cluster,
                                                                                      client,
                                                                                      foundationConfig,
                                                                                      perfConfig,
                                                                                      foundationSummary);
            //Create the performance target pool for use by the ParallelExecution
            Set<PerformanceTarget> perfTargets = perfQueryFunction.getPerformanceTargets(threadCount);
            // The same thread count sizes both the target set and the pool, so each per-thread
            // target has a thread to run on.
            ParallelExecution<PerformanceTarget, ZapiCluster> performanceExecution = new ParallelExecution<>(perfPackage);
            performanceExecution.queryInParallelAndProcessSequentially(threadCount, POOL_PREFIX, zapiErrors, perfTargets, perfQueryFunction, new ZapiNoOpProcessor());
        } catch (IOException ioe) { // Becomes an aggregate error.
            // Unlike the other collects, this error is not thrown: it is added to the aggregate,
            // and the method returns normally.
            DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, ioe.getMessage(), ioe.getMessage(), ioe);
            zapiErrors.addException(dsee, "storageperformance");
        }
    }

    /**
     * Runs only when the cluster version is at most 8.3.1 and the client is a simulated legacy
     * one. For both lif and iscsi_lif, it builds the perf instances, maps each instance UUID to
     * its name, and maps that UUID to the node UUID found by looking up the name in
     * getLifNameToNodeUuid.
     */
    private static void updateLegacyFoundationSummary(NetAppOntapFoundationSummaryData foundationSummary,
                                               ZapiCluster cluster,
                                               ZapiClient client) {
        // Populate perf to found details for legacy cmode
        if (cluster.lessThanOrEqual("8.3.1") && client.isSimLegacy()) {
            try {
                // For c-mode legacy lif
                new PerfObjectInstanceBuilder(cluster, client, "lif").build();
                for (ZapiPerfObjectInstance perfInstance: cluster.getOrEmptyPerfObjName("lif").getPerfInstances()) {
                    String lifName = perfInstance.getName();
                    String lifUuid = perfInstance.getUuid();
                    foundationSummary.getLifPerfToName().put(lifUuid, lifName);
                    String nodeUuid = foundationSummary.getLifNameToNodeUuid().get(lifName);
                    foundationSummary.getLifPerfToFound().put(lifUuid, nodeUuid);
                }
                // For c-mode legacy iscsi lif
                new PerfObjectInstanceBuilder(cluster, client, "iscsi_lif").build();
                for (ZapiPerfObjectInstance perfInstance: cluster.getOrEmptyPerfObjName("iscsi_lif").getPerfInstances()) {
                    String lifName = perfInstance.getName();
                    String lifUuid = perfInstance.getUuid();
                    foundationSummary.getIscsiLifPerfToName().put(lifUuid, lifName);
                    String nodeUuid = foundationSummary.getLifNameToNodeUuid().get(lifName);
                    foundationSummary.getIscsiLifPerfToFound().put(lifUuid, nodeUuid);
                }
            } catch (DataSourceErrorException dsee) {
                // A failure is logged as a warning and the method returns; maps filled before the
                // failure keep their entries, and performance collection goes on.
                LOG.warn("Failed to update legacy foundation summary during simulation: " + dsee.getMessage(), dsee);
            }
        }
    }
}
