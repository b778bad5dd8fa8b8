/*
 * Gathers one ONTAP cluster's analytics metrics and its EMS event messages over a ZAPI client. The
 * analytics collect opens a client and reads the cluster's identity and version. It then runs two
 * ParallelExecution passes: first over discovery names drawn from the configured and enabled
 * integration types, then over PerformanceTarget entries. Each pass uses a no-op processor, so the
 * query functions do their work on the shared ZapiCluster. The EMS collect reads identity and
 * version, loads node details if none exist, then requests messages for a time window and returns
 * the window's end for the next run. Both entry points give the client the root's aggregated error
 * collection, and turn an IOException into a DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.OntapAnalyticsPackage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.OntapEmsPackage;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapEmsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.util.parallel.ParallelExecution;

import java.io.IOException;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Drives the queries to harvest a cluster of info.
 */
public class ClusterIntegrationBuilder {

    private static final Logger LOG = Logger.getLogger(ClusterIntegrationBuilder.class);
    /** Prefix this for all Integration threads */
    private static final String POOL_PREFIX = "OntapZapiIntegrationPool";

    /**
     * Log-ingestion query path used only by getLastEmsMessageSentTimestamp to find the newest
     * stored EMS message for a cluster.
     */
    private static final String CI_LOG_INGESTION_QUERY_END_PT = "/rest/v1/logs/query";
    /**
     * Seconds taken off "now" to set the end of the EMS window; a package timestamp of 100,000 ms
     * gives now = 100 s and a window end of 95 s.
     */
    private static final long TIME_OFFSET_IN_SECONDS = 5L;
    /**
     * Divisor that turns the millisecond timestamp from the log query into the epoch seconds used
     * for the EMS window.
     */
    private static final long MILLISECS_IN_ONE_SECOND = 1000L;

    /**
     * @param integrationPackage
     * @param perfConfig
     * @param clusterRoot
     * @return zapi cluster root
     * @throws DataSourceErrorException
     *             if a fatal problem occurs
     */
    @SuppressWarnings({ "resource" })
    public static ZapiClusterRoot collect(OntapAnalyticsPackage integrationPackage,
                                          NetAppOntapPerformanceConfiguration perfConfig,
                                          ZapiClusterRoot clusterRoot)
                                              throws DataSourceErrorException {
        // This aggregate is shared by the client and both parallel passes, so failures in
        // individual queries collect here instead of aborting the whole collect.
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        OntapAnalyticsConfiguration integrationConfig = integrationPackage.getConfiguration();
        NetAppOntapFoundationConfiguration foundationConfig = integrationConfig.getFoundationConfig();
        try {
            // The client is closed when this block ends, before the root is returned; an
            // IOException from building, querying or closing is caught by the outer handler.
            try (ZapiClient client = ZapiClient.buildClient(integrationPackage, foundationConfig, zapiErrors)) {

                // Order matters: buildCluster must run first because buildDiscoverTargets checks
                // cluster.atLeast("9.4"), which depends on the version read here, and the two
                // passes after it both take the cluster from clusterRoot.
                buildCluster(clusterRoot, client);
                discoverMetricTargets(integrationPackage, clusterRoot, client);
                queryMetricValues(integrationPackage, clusterRoot, client);
            } // zapi closed
            return clusterRoot;
        } catch (IOException ioe) { // Becomes an aggregate error.
            LOG.error(NetAppOntapDataSource.buildLogMessage(integrationPackage, ioe.getMessage()));
            // After logging with the package's context, the IOException message is used for both
            // message fields of a RETRIEVE_DATA_FROM_DEVICE error.
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, ioe.getMessage(), ioe.getMessage(), ioe);
        }

    }

    /**
     *
     * @param emsPackage
     * @param clusterRoot
     * @param lastEmsSentTime
     * @throws DataSourceErrorException 
     */
    public static Long collect(OntapEmsPackage emsPackage,
                               ZapiClusterRoot clusterRoot,
                               Long lastEmsSentTime)
                                   throws DataSourceErrorException {
        // The same aggregate from the cluster root receives errors from this EMS client.
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();

        OntapEmsConfiguration emsConfig = emsPackage.getConfiguration();
        NetAppOntapFoundationConfiguration foundationConfig = emsConfig.getFoundationConfig();
        // Recorded under its own name: the performance package records into the same sample.
        try (ZapiClient client = ZapiClient.buildClient(emsPackage, foundationConfig, null, zapiErrors,
                OntapEmsPackage.ONTAP_EMS)) {
            // Identity and version come first because buildNodes and the EMS query both work on
            // this cluster.
            ZapiCluster cluster = buildCluster(clusterRoot, client);
            // Node details are loaded only when the cluster has none yet, so details filled
            // earlier are reused.
            buildNodes(cluster, client);
            // The window end is returned so that a later call can pass it back as lastEmsSentTime
            // and start where this window stopped.
            Long toTimeInSeconds = queryEmsValues(emsPackage, clusterRoot, client, lastEmsSentTime); 
            return toTimeInSeconds;
        } catch (IOException ioe) { // Becomes an aggregate error.
            LOG.error(NetAppOntapDataSource.buildLogMessage(emsPackage, ioe.getMessage()));
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, ioe.getMessage(), ioe.getMessage(), ioe);
        }
    }

    /**
     * Runs the identity builder on the root, gets the ZapiCluster from the root through
     * ClusterBuilder, then adds the version with a system-get-version request; identity has to
     * come first because the version builder needs the cluster object it produces.
     */
    private static ZapiCluster buildCluster(ZapiClusterRoot clusterRoot,
                                            ZapiClient client)
                                                throws DataSourceErrorException {
        new ClusterIdentityBuilder(clusterRoot, client).build(false);
        ZapiCluster cluster = ClusterBuilder.getZapiCluster(clusterRoot);
        new ClusterVersionBuilder(cluster, client).build(false); // version
        return cluster;
    }

    /**
     * Get the metric targets.
     * 
     * @param integrationPackage
     * @param clusterRoot
     * @param client
     * @throws DataSourceErrorException
     */
    private static ZapiCluster discoverMetricTargets(OntapAnalyticsPackage integrationPackage,
                                                     ZapiClusterRoot clusterRoot,
                                                     ZapiClient client) throws DataSourceErrorException {
        // Builds the set of discovery names, then hands each name to IntegrationDiscoverFunction
        // in a thread pool named with POOL_PREFIX; results go through a no-op processor, so
        // whatever discovery records is on the shared cluster, and per-target failures go to the
        // root's aggregate.
        ZapiCluster cluster = clusterRoot.getCluster();
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        OntapAnalyticsConfiguration integrationConfig = integrationPackage.getConfiguration();
        NetAppOntapFoundationConfiguration foundationConfig = integrationConfig.getFoundationConfig();

        // The configured thread count sets the pool size for discovery.
        int threadCount = integrationConfig.getThreadCount();

        Set<String> discoverMetricTargets = buildDiscoverTargets(integrationPackage, cluster);
        IntegrationDiscoverFunction integrationDiscoverFunction =
            new IntegrationDiscoverFunction(integrationPackage, cluster, client, integrationConfig);
        ParallelExecution<String, ZapiCluster> integrationDiscoverExecution =
            new ParallelExecution<>(integrationPackage);
        integrationDiscoverExecution.queryInParallelAndProcessSequentially(threadCount,
                                                                           POOL_PREFIX,
                                                                           zapiErrors,
                                                                           discoverMetricTargets,
                                                                           integrationDiscoverFunction,
                                                                           new ZapiNoOpProcessor());
                
        return cluster;
    }

    /**
     * Returns a set of discovery names: vserver and system:node are always present, and each
     * configured type adds names only if the configuration also enables it. For example,
     * configured {"lif", "processor"} with both enabled gives {vserver, system:node,
     * net-interface-get-iter, lif, ProcessorPerfMetaBuilder, processor}. A configured type that is
     * disabled adds nothing, and because the result is a set, repeated names appear once.
     */
    private static Set<String> buildDiscoverTargets(OntapAnalyticsPackage integrationPackage,
                                                    ZapiCluster cluster) {
        OntapAnalyticsConfiguration integrationConfig = integrationPackage.getConfiguration();
        Set<String> discoverTargets = new HashSet<>();
    
        // Always build the nodes and vserver -- they are the most important and tend to help everything else if run.
        discoverTargets.add("vserver");
        discoverTargets.add("system:node");


        // Only types in the package's configured list are considered; each one is still checked
        // against the configuration's enabled flag below.
        Set<String> objNames = integrationPackage.getConfiguredIntegrationTypes();

        // Most cases add a helper name (a ZAPI iterator or a meta-builder name) next to the type's
        // own name, so discovery has both to work with.
        for (String integration: objNames) {
            switch (integration) {
            case "nic_common":
                if (integrationConfig.isIntegrationEnabled("nic_common")) {
                    discoverTargets.add("net-port-get-iter");
                    discoverTargets.add("nic_common");
                }
                break;
            case "lif":
                if (integrationConfig.isIntegrationEnabled("lif")) {
                    discoverTargets.add("net-interface-get-iter");
                    discoverTargets.add("lif");
                }
                break;
            case "iscsi_lif":
                if (integrationConfig.isIntegrationEnabled("iscsi_lif")) {
                    discoverTargets.add("iscsi-interface-get-iter");
                    discoverTargets.add("iscsi_lif");
                }
                break;
            case "fcp_lif":
                if (integrationConfig.isIntegrationEnabled("fcp_lif")) {
                    discoverTargets.add("fcp-interface-get-iter");
                    discoverTargets.add("fcp_lif");
                }
                break;
            case "nvmf_fc_lif":
                // NVMe FC interfaces are looked up only when the cluster version is at least 9.4;
                // on older clusters this type is skipped even if it is enabled.
                if (cluster.atLeast("9.4")) {
                    if (integrationConfig.isIntegrationEnabled("nvmf_fc_lif")) {
                        discoverTargets.add("nvme-interface-get-iter");
                        discoverTargets.add("nvmf_fc_lif");
                    }
                }
                break;
            case "processor":
                if (integrationConfig.isIntegrationEnabled("processor")) {
                    discoverTargets.add("ProcessorPerfMetaBuilder");
                    discoverTargets.add("processor");
                }
                break;
            case "object_store_client_op":
                if (integrationConfig.isIntegrationEnabled("object_store_client_op")) {
                    discoverTargets.add("ObjectStoreClientOpPerfMetaBuilder");
                    discoverTargets.add("object_store_client_op");
                }
                break;
            case "wafl":
                if (integrationConfig.isIntegrationEnabled("wafl")) {
                    discoverTargets.add("WaflPerfMetaBuilder");
                    discoverTargets.add("wafl");
                }
                break;
            case "cifs:node":
                if (integrationConfig.isIntegrationEnabled("cifs:node")) {
                    discoverTargets.add("CifsNodePerfMetaBuilder");
                    discoverTargets.add("cifs:node");
                }
                break;
            case "cifs:vserver":
                if (integrationConfig.isIntegrationEnabled("cifs:vserver")) {
                    discoverTargets.add("CifsVserverPerfMetaBuilder");
                    discoverTargets.add("cifs:vserver");
                }
                break;
            case "workload":
                if (integrationConfig.isIntegrationEnabled("workload")) {
                    discoverTargets.add("WorkloadMetaBuilder");
                    discoverTargets.add("workload");
                }
                break;
            case "wafl_comp_aggr_vol_bin":
                if (integrationConfig.isIntegrationEnabled("wafl_comp_aggr_vol_bin")) {
                    discoverTargets.add("WaflCompAggrVolBinMetaBuilder");
                    discoverTargets.add("wafl_comp_aggr_vol_bin");
                }
                break;
            case "wafl_comp_aggr_bin":
                if (integrationConfig.isIntegrationEnabled("wafl_comp_aggr_bin")) {
                    discoverTargets.add("WaflCompAggrBinMetaBuilder");
                    discoverTargets.add("wafl_comp_aggr_bin");
                }
                break;
            case "workload_queue_dblade":
            case "workload_volume":

                // Either type being enabled is enough, and both map to the single name
                // workload_volume, so configuring both still gives one discovery entry.
                if (integrationConfig.isIntegrationEnabled("workload_volume") ||
                    integrationConfig.isIntegrationEnabled("workload_queue_dblade")) {
                    discoverTargets.add("workload_volume");
                }
                break;
            default:
                // Types with no special case are added under their own name when enabled.
                if (integrationConfig.isIntegrationEnabled(integration)) {
                    discoverTargets.add(integration);
                }
                break;

            }
        }
        return discoverTargets;
    }

    /**
     * Get the metric values.
     * 
     * @param integrationPackage
     * @param clusterRoot
     * @param client
     * @throws DataSourceErrorException
     */
    private static void queryMetricValues(OntapAnalyticsPackage integrationPackage,
                                          ZapiClusterRoot clusterRoot,
                                          ZapiClient client) throws DataSourceErrorException {
        // The second pass works on the cluster that the discovery pass has already filled, through
        // IntegrationQueryFunction.
        ZapiCluster cluster = clusterRoot.getCluster();
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        OntapAnalyticsConfiguration integrationConfig = integrationPackage.getConfiguration();
        NetAppOntapFoundationConfiguration foundationConfig = integrationConfig.getFoundationConfig();

        int threadCount = integrationConfig.getThreadCount();

        IntegrationQueryFunction integrationQueryFunction =
            new IntegrationQueryFunction(integrationPackage, cluster, client, integrationConfig);

        // Value queries run over PerformanceTarget entries built from the parallel and serial
        // metric lists, not over the discovery names.
        Set<PerformanceTarget> perfTargets = buildIntegrationPerfTargets(integrationConfig);

        ParallelExecution<PerformanceTarget, ZapiCluster> integrationQueryExecution =
            new ParallelExecution<>(integrationPackage);
        // The pool size and the number of per-thread targets for parallel metrics both come from
        // the same thread count.
        integrationQueryExecution.queryInParallelAndProcessSequentially(threadCount,
                                                                        POOL_PREFIX,
                                                                        zapiErrors,
                                                                        perfTargets,
                                                                        integrationQueryFunction,
                                                                        new ZapiNoOpProcessor());
    }

    /**
     * Each enabled parallel metric gets one target for each thread index from 0 to threadCount-1,
     * and each enabled serial metric gets a single target with index 0. For example, a thread
     * count of 4 with one parallel and two serial metrics enabled gives 4 + 2 = 6 targets. A
     * thread count of 0 leaves parallel metrics with no targets at all.
     */
    private static Set<PerformanceTarget> buildIntegrationPerfTargets(OntapAnalyticsConfiguration integrationConfig) {
        Set<PerformanceTarget> perfTargets = new HashSet<>();

        int threadCount = integrationConfig.getThreadCount();

        for (String integration: IntegrationQueryFunction.PARALLEL_METRICS) {
            if (integrationConfig.isIntegrationEnabled(integration)) {
                for (int i = 0; i < threadCount; i++) {
                    perfTargets.add(new PerformanceTarget(integration, i));
                }
            }
        }
        for (String integration: IntegrationQueryFunction.SERIAL_METRICS) {
            if (integrationConfig.isIntegrationEnabled(integration)) {
                perfTargets.add(new PerformanceTarget(integration, 0));
            }
        }
        return perfTargets;
    }

    private static void buildNodes(ZapiCluster cluster, ZapiClient client)
            throws DataSourceErrorException {
        if(cluster.getNodeDetails().isEmpty()) new NodeDetailBuilder(cluster, client).build();
    }

    private static Long queryEmsValues(OntapEmsPackage emsPackage, ZapiClusterRoot clusterRoot,
            ZapiClient client, Long time) throws DataSourceErrorException {
        // The EMS window runs from fromTimeInSeconds to toTimeInSeconds, both in UTC epoch
        // seconds.
        ZapiCluster cluster = clusterRoot.getCluster();

        // All times here are taken in UTC epoch seconds. Now is the package's timestamp, which the
        // recording keeps and a replay reads back, so the replayed query asks for the recorded window.
        LocalDateTime timeNow = LocalDateTime.ofInstant(Instant.ofEpochMilli(emsPackage.getTimestamp(client.getIpOrHost())), ZoneOffset.UTC);
        // The window ends TIME_OFFSET_IN_SECONDS before the package timestamp.
        Long toTimeInSeconds = timeNow.minusSeconds(TIME_OFFSET_IN_SECONDS).toEpochSecond(ZoneOffset.UTC);

        // A window end passed in from a previous run becomes this window's start, so the two
        // windows meet with no gap.
        Long fromTimeInSeconds = time;
        if (fromTimeInSeconds == null) {
            // With no previous end, the start comes from the last stored message or, failing that,
            // a configured number of days back.
            int numDaysForFirstEmsCollection = emsPackage.getConfiguration()
                    .getNumDaysForFirstEmsCollection();
            // Try to get last collected log timestamp if present; a replay has only its recording,
            // not the server, so it takes the first collection's window
            Long logTimeInMillis = emsPackage.isSimulating() ? null : getLastEmsMessageSentTimestamp(cluster, numDaysForFirstEmsCollection);
            if (logTimeInMillis == null) {
                // Fallback start: with 2 days configured, the start is now minus 172,800 seconds.
                LocalDateTime timeNDaysAgo = timeNow.minusDays(numDaysForFirstEmsCollection);
                fromTimeInSeconds = timeNDaysAgo.toEpochSecond(ZoneOffset.UTC);
            } else {
                // Integer division cuts off the milliseconds; 1,234,567 ms becomes a start of 1234
                // s.
                fromTimeInSeconds = logTimeInMillis / MILLISECS_IN_ONE_SECOND;
            }
        }

        // The message builder is given the cluster, the client and both window bounds.
        EmsMessageBuilder builder = new EmsMessageBuilder(cluster, client, fromTimeInSeconds, toTimeInSeconds);
        builder.build();
        return toTimeInSeconds;
    }
    
    /**
     * Asks the log-ingestion service for the newest stored message of type ontapems for this
     * cluster's UUID, searching a window of numDaysForFirstEmsCollection days that ends now. It
     * returns that message's timestamp field, read from JSON as a Long in milliseconds. It returns
     * null on a non-200 status, a zero count, or any exception, and in every case the caller then
     * falls back to the N-day window.
     */
    private static Long getLastEmsMessageSentTimestamp(ZapiCluster cluster, int numDaysForFirstEmsCollection) {
        Long timestamp = null;
        CloseableHttpResponse response = null;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/json");

            Map<String, String> params = new HashMap<>();
            LocalDateTime toTime = LocalDateTime.now(ZoneOffset.UTC);
            LocalDateTime fromTime = toTime.minusDays(numDaysForFirstEmsCollection);
            // The window bounds are sent as epoch-millisecond strings in the fromTime and toTime
            // parameters.
            long fromTimeInMilli = fromTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long toTimeInMilli = toTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); 

            params.put("fromTime", String.valueOf(fromTimeInMilli));
            params.put("toTime", String.valueOf(toTimeInMilli));

            // The filter reads cluster_uuid="<uuid>" AND type="ontapems", with the UUID placed
            // inside quotes.
            StringBuilder filterValue = new StringBuilder("cluster_uuid")
                    .append("=").append("\"" + cluster.getUuid() + "\"").append(" AND ")
                    .append("type").append("=").append("\"")
                    .append("ontapems").append("\"");
            params.put("filter", filterValue.toString());
            params.put("limit", "1"); // Ask for just the most recent
            params.put("sort", "-timestamp"); // Sort in descending order so we get the most recent
            params.put("fields", "timestamp"); // Only interested in timestamp

            response = ServiceManager.getInstance().getCommunicationManager().executeHttpGet(CI_LOG_INGESTION_QUERY_END_PT,
                    params);

            // A non-200 status is only logged, with the cluster name, status code and reason, and
            // the timestamp stays null.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String responseReason = response.getStatusLine().getReasonPhrase();
                int responseCode = response.getStatusLine().getStatusCode();
                String msg = "Failed to retrieved EMS message timestamp for cluster '%s' (%d: %s)";
                String errorMessage = String.format(msg, cluster.getName(), responseCode, responseReason);
                LOG.error(errorMessage);
            } else {
                // The body is decoded as UTF-8 and parsed as a JSON object with a numeric count
                // and a results array; a missing count or an unexpected shape throws, which the
                // catch below turns into a null result.
                Object responseJson = new JSONParser().parse(EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8")));
                long count = (Long) ((JSONObject) responseJson).get("count"); 
                if (count > 0) { 
                    JSONArray results = (JSONArray) ((JSONObject) responseJson).get("results");
                    // Because of the descending sort and the limit of 1, the first result is the
                    // newest message.
                    timestamp = (Long) ((JSONObject) results.get(0)).get("timestamp");
                }
            }
        } catch (Exception e) {
            // Any failure, whether from the network, parsing or casting, is logged and swallowed,
            // so this method never throws.
            LOG.error(e.getMessage());
        } finally {
            if (response != null) {
                // The response is closed on every path where one was obtained, including after a
                // parse failure.
                IOUtils.closeQuietly(response);
            }
        }
        return timestamp;
    }

}
