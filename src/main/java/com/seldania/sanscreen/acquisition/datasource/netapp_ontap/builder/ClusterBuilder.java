/*
 * Collects the inventory and first-poll performance metadata of one ONTAP cluster over a ZAPI
 * client and fills a ZapiClusterRoot with it. testCluster and build both start with
 * validateCluster, which identifies the cluster, resolves the target address and checks that the
 * target LIF may serve management. build then hands a fixed set of ZAPI names to a parallel
 * executor, whose OntapFoundationQueryFunction maps each name to a builder that writes into the
 * one shared ZapiCluster. After a foundation pass with no recorded errors, buildFoundationPerf
 * runs either the perf metadata and baseline steps or the last-access counters, with the client's
 * error collector swapped for that time.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.google.common.collect.ImmutableSet;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusters;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLif;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.parallel.ParallelExecution;
import com.seldania.sanscreen.acquisition.util.parallel.QueryFunction;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ClusterBuilder {

    private static final Logger LOG = Logger.getLogger(ClusterBuilder.class);

    /**
     * Thread pool name prefix shared by every parallel run in this class: foundation, perf
     * metadata, perf baseline and last-access.
     */
    private static final String POOL_PREFIX = "OntapFoundationZapiQuery";

    /**
     * Service names a 9.6 or later target LIF must all carry to pass without the role check;
     * stored lowercase because validateTargetLifRole lowercases the LIF's list before comparing.
     */
    private static final Set<String> VALID_CLUSTER_CONNECTION_SERVICES = Set.of("management_https".toLowerCase());

    /**
     * ZAPI names queued on every build; each needs a matching case in
     * OntapFoundationQueryFunction.queryData, otherwise that target fails with INTERNAL_ERROR.
     * Being a set, the order written here does not fix the order in which they run.
     */
    private static final Set<String> FOUNDATION_PARALLEL_BUILDERS = new ImmutableSet.Builder<String>()
                .add("license-v2-list-info")
                .add("metrocluster-get")
                .add("metrocluster-node-get-iter")
                .add("system-node-get-iter")
                .add("cf-get-iter")
                .add("flash-device-get-iter")
                .add("fcp-adapter-get-iter")
                .add("storage-adapter-get-adapter-list")
                .add("fc-config-list-info")
                .add("storage-disk-get-iter")
                .add("vserver-get-iter")
                .add("vserver-peer-get-iter")
                .add("fcp-interface-get-iter")
                .add("aggr-get-iter")
                .add("aggr-status-get-iter")
                .add("storage-pool-disk-get-iter")
                .add("storage-pool-aggregate-get-iter")
                .add("volume-get-iter")
                .add("snapmirror-get-iter")
                .add("volume-space-get-iter")
                .add("volume-clone-get-iter")
                .add("sis-get-iter")
                .add("sis-policy-get-iter")
                .add("qtree-list-iter")
                .add("quota-report-iter")
                .add("lun-get-iter")
                .add("cifs-server-get-iter")
                .add("cifs-session-get-iter")
                .add("cifs-session-file-get-iter")
                .add("export-policy-get-iter")
                .add("export-rule-get-iter")
                .add("portset-get-iter")
                .add("iscsi-tpgroup-get-iter")
                .add("lun-map-get-iter")
                .add("iscsi-service-get-iter")
                .add("iscsi-session-get-iter")
                .add("iscsi-interface-get-iter")
                .add("iscsi-initiator-auth-get-iter")
                .add("iscsi-initiator-get-iter")
                .add("igroup-get-iter")
                .add("qos-policy-group-get-iter")
                .add("qos-adaptive-policy-group-get-iter")
                .add("nfs-service-get-iter")
                .add("netgroups-file-get-iter")
                .add("qos-workload-get-iter")
                .add("net-port-get-iter")
                .build();

    /**
     * Static map from ZAPI name to a method reference taking a ZapiClusterRoot and a ZapiClient,
     * filled once when the class is loaded.
     */
    private static Map<String, CheckedBuilder<ZapiClusterRoot, ZapiClient>> clusterSubBuilders = initClusterSubBuilders();

    /**
     * Returns a new mutable HashMap with five entries, each a name from
     * FOUNDATION_PARALLEL_BUILDERS paired with a builder's build reference.
     */
    private static Map<String, CheckedBuilder<ZapiClusterRoot, ZapiClient>> initClusterSubBuilders() {
        Map<String, CheckedBuilder<ZapiClusterRoot, ZapiClient>> clusterSubBuilders = new HashMap<>();
        clusterSubBuilders.put("license-v2-list-info", LicenseBuilder::build);
        clusterSubBuilders.put("metrocluster-get", MetroClusterBuilder::build);
        clusterSubBuilders.put("metrocluster-node-get-iter", MetroClusterNodeBuilder::build);
        clusterSubBuilders.put("system-node-get-iter", NodeDetailBuilder::build);
        clusterSubBuilders.put("cf-get-iter", NodeFailoverBuilder::build);
        return clusterSubBuilders;
    }

    /**
     * Test the connection to the cluster by validating it.
     *
     * @param ontapPackage Provides the datasource configuration
     * @throws DataSourceErrorException if the connection or the validation fails
     */
    public static void testCluster(NetAppOntapDataSource ontapPackage) throws DataSourceErrorException {
        // A fresh root per call; its error collector is handed to the client, which records ZAPI
        // failures into it.
        ZapiClusterRoot clusterRoot = new ZapiClusterRoot(ontapPackage.getPackageName());
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();

        // try-with-resources closes the client before the catch block runs, on success and on
        // failure alike.
        try (ZapiClient client = ZapiClient.buildClient(ontapPackage,
                ontapPackage.getConfiguration(), zapiErrors)) {
            // isTest is true here and is passed on to ClusterIdentityBuilder; build passes false.
            validateCluster(clusterRoot, client, true);
        } catch (Exception e) {
            // Any exception, including a DataSourceErrorException from validation or the
            // IllegalArgumentException for an unresolvable host, is rewrapped as
            // RETRIEVE_DATA_FROM_DEVICE with the cause kept, so callers see one error type.
            final String errorMessage = String.format("NetApp ONTAP zapi communication failed: %s", e.getMessage());
            LOG.error(errorMessage, e);
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, errorMessage,
                    errorMessage, e);

        }
    }

    /**
     * Runs the full collection and returns the root even when parts fail: builder failures go into
     * the root's error collector and an IOException is recorded there too. A
     * DataSourceErrorException from validation or from the foundation parallel run, and an
     * IllegalArgumentException for an unresolvable host, escape to the caller.
     */
    public static ZapiClusterRoot build(NetAppOntapDataSource ontapFoundationPackage)
            throws DataSourceErrorException {
        ZapiClusterRoot clusterRoot = new ZapiClusterRoot(ontapFoundationPackage.getPackageName());
        AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();

        final NetAppOntapFoundationConfiguration foundationConfig =
                ontapFoundationPackage.getConfiguration();
        // The foundation thread count also sizes the last-access pass; the first-poll perf passes
        // use the PerfContext's own count.
        int threadCount = foundationConfig.getFoundationConcurrentThreadCount();
        try (ZapiClient client = ZapiClient.buildClient(ontapFoundationPackage,
                ontapFoundationPackage.getConfiguration(), zapiErrors)) {
            // Must come first: it puts the cluster into clusterRoot, which
            // OntapFoundationQueryFunction reads in its constructor, and loads the version and
            // node data that later atLeast checks rely on.
            final ZapiCluster cluster = validateCluster(clusterRoot, client, false);

            // Sends a CLI command raising the session privilege to diagnostic before any
            // foundation query runs.
            new SystemCliBuilder(cluster, client, "set -privilege diagnostic").build();

            final NetAppOntapPerformanceConfiguration perfConfig = ontapFoundationPackage.getPerfConfig();
            // Shared by all foundation targets; in queryData only the last-access cases read it.
            final PerfContext perfContext = new PerfContext(ontapFoundationPackage, cluster, client,
                    foundationConfig, perfConfig, null);

            // One target per ZAPI name, all holding the same PerfContext.
            final Set<OntapZapiTarget> foundationBuilders = FOUNDATION_PARALLEL_BUILDERS.stream()
                    .map(api -> new OntapZapiTarget(api, perfContext))
                    .collect(Collectors.toSet());
            final ParallelExecution<OntapZapiTarget, ZapiCluster> foundationExecution =
                    new ParallelExecution<>(ontapFoundationPackage);
            // Each target goes through OntapFoundationQueryFunction.queryData on a pool of
            // threadCount threads; builders write straight into the shared cluster, so the no-op
            // processor has nothing to merge.
            foundationExecution.queryInParallelAndProcessSequentially(threadCount, POOL_PREFIX,
                    zapiErrors, foundationBuilders, new OntapFoundationQueryFunction(ontapFoundationPackage,
                            clusterRoot, client), ZapiNoOpProcessor.NO_OP_PROCESSOR);

            // Any recorded foundation error skips both the perf steps and the 9.2 space builders,
            // and the partial root is returned for the caller to inspect.
            if (zapiErrors.hasExceptions()) {
                return clusterRoot;
            }
            // Runs after the foundation pass because qtree synthesis and the disk share check read
            // the qtrees, volumes, aggregates, vservers and disks that pass filled.
            buildFoundationPerf(ontapFoundationPackage, clusterRoot, client);
            // These four run one after another only on 9.2 or later. A DataSourceErrorException
            // from any of them is logged, not recorded, and stops the rest of this block; for
            // example, a failure in AggregateObjectStoreConfigBuilder leaves
            // VolumeFootprintBuilder and AggregateSpaceBuilder unrun.
            if (cluster.atLeast("9.2")) {
                try {
                    new AggregateObjectStoreBuilder(cluster, client).build();
                    new AggregateObjectStoreConfigBuilder(cluster, client).build();
                    new VolumeFootprintBuilder(cluster, client).build();
                    new AggregateSpaceBuilder(cluster, client).build();
                } catch (DataSourceErrorException dse) {
                    LOG.error("get error " + dse.getMessage(), dse);
                }
            }
        } catch (IOException e) {
            // An IOException from the block, including one from closing the client, is recorded
            // under the foundation key instead of thrown, so build still returns the root.
            final String errorMessage = String.format("NetApp ONTAP zapi communication failed: %s", e.getMessage());
            DataSourceErrorException dsee = new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
            errorMessage, errorMessage, e);
            zapiErrors.addException(dsee, "foundation");
        }
        return clusterRoot;
    }

    /**
     * Keeps client-reported perf errors apart from foundation errors: during the perf steps the
     * client writes into a separate collector, and finally restores the original collector and
     * compresses the perf errors under foundation-performance, even when a step throws.
     */
    private static void buildFoundationPerf(NetAppOntapDataSource ontapFoundationPackage, ZapiClusterRoot clusterRoot,
                                            ZapiClient client) {
        final ZapiCluster cluster = clusterRoot.getCluster();
        final AggregatedDataSourceErrorsException foundationErrors = clusterRoot.getZapiErrors();
        // This second root carries the same cluster; only its error collector is used below.
        final ZapiClusterRoot foundationPerfRoot = new ZapiClusterRoot(ontapFoundationPackage.getPackageName());
        foundationPerfRoot.addCluster(cluster);
        final AggregatedDataSourceErrorsException foundationPerfErrors = foundationPerfRoot.getZapiErrors();
        // From here to the finally block, errors the client reports go to foundationPerfErrors,
        // while the parallel executors below still report into clusterRoot's collector.
        client.setAggregateErrors(foundationPerfErrors);
        final boolean perfEnabled = isPerfEnabled(ontapFoundationPackage);
        try {
            // Metadata and baseline run only on the first poll with perf enabled; every other
            // poll, including a first poll with perf disabled, collects last-access counters
            // instead. Baseline runs after metadata so that qtree synthesis sees whatever qtree
            // perf instances metadata loaded.
            if (perfEnabled && ontapFoundationPackage.isFirstPoll()) {
                final NetAppOntapFoundationConfiguration foundationConfig =
                        ontapFoundationPackage.getConfiguration();
                final NetAppOntapPerformanceConfiguration perfConfig = ontapFoundationPackage.getPerfConfig();

                final PerfContext perfContext = new PerfContext(ontapFoundationPackage, cluster, client,
                        foundationConfig, perfConfig, null);
                // The perf passes size their pool from the PerfContext, not from the foundation
                // thread count.
                int threadCount = perfContext.getThreadCount();
                buildPerfMetadata(ontapFoundationPackage, clusterRoot, client, perfContext, threadCount, perfEnabled);
                buildPerfBaseline(ontapFoundationPackage, clusterRoot, client, threadCount);
            } else {
                buildTotalOpsForLastAccess(ontapFoundationPackage, clusterRoot, client,
                        ontapFoundationPackage.getConfiguration()
                                .getFoundationConcurrentThreadCount());
            }
        } finally {
            // The original collector is restored before compressing, so later client calls report
            // to the foundation errors again.
            client.setAggregateErrors(foundationErrors);
            ZapiClient.compressAggregateErrors(ontapFoundationPackage, foundationPerfErrors, "foundation-performance");
        }
    }

    /**
     * Builds the set of perf-metadata target names and runs them in parallel; a failure of the run
     * is recorded rather than thrown, and the QoS purge in finally runs either way.
     */
    private static void buildPerfMetadata(NetAppOntapDataSource ontapFoundationPackage, ZapiClusterRoot clusterRoot,
                                          ZapiClient client, PerfContext perfContext, int threadCount, boolean perfEnabled) {
        final ZapiCluster cluster = clusterRoot.getCluster();
        final Set<String> foundationPerfBaselineApis = new HashSet<>();
        // With perf enabled, the table-column metadata builders and the full list of instance
        // builders are queued; otherwise only the volume and lun instance builders.
        if (perfEnabled) {
            addPerfTableColumnBuilders(foundationPerfBaselineApis);
            addPerfIdBuilders(foundationPerfBaselineApis, ontapFoundationPackage, cluster);
        } else {
            addLastAccessedPerfIdBuilders(foundationPerfBaselineApis);
        }
        // The names come from a HashSet, so a builder added twice is queued once.
        final Set<OntapZapiTarget> foundationPerfBaselineTargets = foundationPerfBaselineApis.stream()
                .map(api -> new OntapZapiTarget(api, perfContext))
                .collect(Collectors.toSet());

        // Errors from this run go to clusterRoot's collector, not to the perf collector the client
        // is using at this point.
        final AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        final ParallelExecution<OntapZapiTarget, ZapiCluster> foundationPerfExecution =
                new ParallelExecution<>(ontapFoundationPackage);
        try {
            foundationPerfExecution.queryInParallelAndProcessSequentially(threadCount, POOL_PREFIX,
                    zapiErrors, foundationPerfBaselineTargets, new OntapFoundationQueryFunction(ontapFoundationPackage,
                            clusterRoot, client), ZapiNoOpProcessor.NO_OP_PROCESSOR);
        } catch (DataSourceErrorException dsee) {
            zapiErrors.addException(dsee, "foundation build perf metadata");
        } finally {
            // In finally so the cluster's QoS purge runs after every metadata pass, failed ones
            // included.
            cluster.purgeQosVolumesFromTradVolumePerf();
        }
    }

    /**
     * Synthesizes qtree perf ids, asks PerformanceQueryFunction for the foundation perf targets
     * and runs them in parallel; a failure of the run is recorded under foundation build perf
     * baseline.
     */
    private static void buildPerfBaseline(NetAppOntapDataSource ontapFoundationPackage, ZapiClusterRoot clusterRoot,
                                          ZapiClient client, int threadCount) {
        final ZapiCluster cluster = clusterRoot.getCluster();
        // Must precede getFoundationPerfTargets so any synthesized qtree instances are present
        // when the targets are derived.
        synthesizePerfUuidsFromFoundation(cluster);
        final NetAppOntapFoundationConfiguration foundationConfig =
                ontapFoundationPackage.getConfiguration();
        final NetAppOntapPerformanceConfiguration perfConfig = ontapFoundationPackage.getPerfConfig();
        final AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();

        final PerformanceQueryFunction perfQueryFunction = new PerformanceQueryFunction(ontapFoundationPackage,
                cluster, client, foundationConfig, perfConfig, null);
        // The same thread count is used both to derive the targets and to size the pool below.
        final Set<PerformanceTarget> perfTargets = perfQueryFunction.getFoundationPerfTargets(threadCount);

        final ParallelExecution<PerformanceTarget, ZapiCluster> performanceExecution =
                new ParallelExecution<>(ontapFoundationPackage);
        try {
            performanceExecution.queryInParallelAndProcessSequentially(threadCount, POOL_PREFIX,
                    zapiErrors, perfTargets, perfQueryFunction, new ZapiNoOpProcessor());
        } catch (DataSourceErrorException dsee) {
            zapiErrors.addException(dsee, "foundation build perf baseline");
        }
    }

    /**
     * Queues three fixed last-access builders, runs them on the caller's thread count and records
     * a failure of the run under foundation ops for last access.
     */
    private static void buildTotalOpsForLastAccess(NetAppOntapDataSource ontapFoundationPackage,
                                                   ZapiClusterRoot clusterRoot,
                                                   ZapiClient client, int threadCount) {
        final ZapiCluster cluster = clusterRoot.getCluster();
        final AggregatedDataSourceErrorsException zapiErrors = clusterRoot.getZapiErrors();
        final NetAppOntapFoundationConfiguration foundationConfig =
                ontapFoundationPackage.getConfiguration();
        final NetAppOntapPerformanceConfiguration perfConfig = ontapFoundationPackage.getPerfConfig();
        final PerfContext perfContext = new PerfContext(ontapFoundationPackage, cluster, client,
                foundationConfig, perfConfig, null);
        // These names match the last three cases in queryData, the only ones that build from the
        // PerfContext instead of the cluster and client.
        final Set<String> lastAccessedBuilders = new HashSet<>();
        lastAccessedBuilders.add("VolumeAccessedBuilder");
        lastAccessedBuilders.add("VolumeQosWorkloadAccessedBuilder");
        lastAccessedBuilders.add("LunAccessedBuilder");

        final Set<OntapZapiTarget> foundationLastAccessedTargets = lastAccessedBuilders.stream()
                .map(api -> new OntapZapiTarget(api, perfContext))
                .collect(Collectors.toSet());

        final ParallelExecution<OntapZapiTarget, ZapiCluster> foundationPerfExecution =
                new ParallelExecution<>(ontapFoundationPackage);
        try {
            foundationPerfExecution.queryInParallelAndProcessSequentially(threadCount, POOL_PREFIX,
                    zapiErrors, foundationLastAccessedTargets, new OntapFoundationQueryFunction(ontapFoundationPackage,
                            clusterRoot, client), ZapiNoOpProcessor.NO_OP_PROCESSOR);
        } catch (DataSourceErrorException dsee) {
            zapiErrors.addException(dsee, "foundation ops for last access");
        }
    }

    /**
     * Returns the root's first cluster; a root with no clusters gives IllegalStateException rather
     * than null.
     */
    public static ZapiCluster getZapiCluster(ZapiClusterRoot clusterRoot) {
        ZapiClusters zapiClusters = clusterRoot.getClusters();
        if (zapiClusters.isEmpty()) {
            throw new IllegalStateException("No cluster model exists.");
        }
        return zapiClusters.first();
    }


    /**
     * Order matters: identity fills the root so getZapiCluster succeeds, the target address is
     * resolved, then version, nodes and network interfaces are loaded, because
     * validateTargetLifRole needs the resolved IP, the version, the node count and the LIF list.
     */
    static ZapiCluster validateCluster(ZapiClusterRoot clusterRoot, ZapiClient client, boolean isTest)
            throws DataSourceErrorException {
        new ClusterIdentityBuilder(clusterRoot, client).build(isTest);
        final ZapiCluster cluster = getZapiCluster(clusterRoot);
        // Resolve the target client host address...
        final String target = client.getIpOrHost();
        // A real target is resolved through DNS to its numeric address, since LIFs are matched on
        // the IP string and a host name would match none; a simulated client keeps the configured
        // string as is.
        if (!client.isSimulating()) {
            try {
                InetAddress targetInetAddress = InetAddress.getByName(target);
                client.setTargetIp(targetInetAddress.getHostAddress());
            } catch (UnknownHostException e) {
                // Thrown unchecked; build does not catch it, while testCluster wraps it.
                throw new IllegalArgumentException(String.format("unable to resolve target host '%s'", target));
            }
        } else {
            client.setTargetIp(target);
        }
        // Copy the same management ip to the cluster
        cluster.setManagementIp(client.getTargetIp());

        // Loads the version behind every later atLeast and lessThanOrEqual check here and in
        // queryData.
        new ClusterVersionBuilder(cluster, client).build(true);

        // BUILD THE NODE-INFO's
        new NodeInfoBuilder(cluster, client).build(true);
        // Loads the LIFs that validateTargetLifRole scans for the target IP.
        new NetInterfaceBuilder(cluster, client).build(true);
        // Verify that the requested zapi target is allowed
        validateTargetLifRole(cluster, client);

        return cluster;
    }

    /**
     * Accepts the target if, on 9.6 or later, its LIF's service list includes every name in
     * VALID_CLUSTER_CONNECTION_SERVICES; otherwise falls back to the LIF role, which must be
     * cluster_mgmt on a multi-node cluster and cluster_mgmt or node_mgmt on one node. Simulated
     * clients skip the check.
     */
    private static void validateTargetLifRole(ZapiCluster cluster,
                                                     ZapiClient client)
            throws DataSourceErrorException {

        if (client.isSimulating()) {
            return;
        }
        // Empty strings stand for no LIF matching the target IP; an empty role later fails
        // validation.
        String targetLifRole = "";
        String lifServicePolicies = "";
        // Takes the first LIF whose IP string equals the resolved target IP exactly.
        for (ZapiLif candidateLif : cluster.getLifs()) {
            // find our lif based on the address and get the role
            if (StringUtils.equals(client.getTargetIp(), candidateLif.getIpAddress())) {
                targetLifRole = candidateLif.getRole();
                lifServicePolicies = candidateLif.getServiceNameList();
                break;
            }
        }

        // Below 9.6 the service list is ignored and only the role decides; on 9.6 or later a list
        // lacking management_https also falls through to the role check.
        if (cluster.atLeast("9.6")) {
            if (StringUtils.isNotEmpty(lifServicePolicies)) {
                // Lowercased and split on commas; StringUtils.split drops empty tokens, so
                // "Data_Core,,MANAGEMENT_HTTPS" gives [data_core, management_https] and passes,
                // while "data_core, management_https" keeps the leading space and does not.
                final List<String> lifServicePolicyList = Arrays.asList(StringUtils.split(lifServicePolicies.toLowerCase(), ","));
                if (lifServicePolicyList.containsAll(VALID_CLUSTER_CONNECTION_SERVICES)) {
                    return; // good. if we have the right service, we don't need the role
                }
            } else {
                // no service policy was read for the target lif
                LOG.warn("Starting 9.6 should have " + VALID_CLUSTER_CONNECTION_SERVICES + "service policies, "
                        + "but contains just " + lifServicePolicies + " . So we'll try roles to see if that works");
            }
        }

        // now try to validate via the roles.
        // before 9.6 we'll need to rely on the role.

        if (StringUtils.isEmpty(targetLifRole)) {
            // No matching LIF, or a match without a role, fails as a CONNECTING error.
            final String errorMessage = "Failed to validate cluster target lif role";
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, errorMessage, errorMessage);
        } else if (cluster.getNodes().size() > 1) {
            // only allow a cluster mgmt lif when we have more than one node,
            // i.e., a real cluster
            if (StringUtils.equals("cluster_mgmt", targetLifRole)) {
                return;
            }
            // For example, a data LIF on a two-node cluster is rejected here with its IP and role
            // in the message.
            final String errorMessage = "target lif " + client.getTargetIp() + " role " + targetLifRole
                    + " is not cluster_mgmt";
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, errorMessage, errorMessage);
        } else if (cluster.getNodes().size() == 1) {
            // a single node may be reached through a cluster mgmt or a node mgmt lif
            if (StringUtils.equals("cluster_mgmt", targetLifRole) || StringUtils.equals("node_mgmt", targetLifRole)) {
                return;
            }
            // A single node reached through a node_mgmt LIF passes above; with zero nodes and a
            // non-empty role neither branch matches and the method returns without error.
            final String errorMessage = "target lif " + client.getTargetIp() + " role " + targetLifRole
                    + " is not cluster_mgmt  or node_mgmt";
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, errorMessage, errorMessage);
        }
    }

    /**
     * Generates synthetic qtree perf ids based on what we find in the standard
     * foundation build, if no qtree perf instances exist yet.
     *
     * @param cluster The newly populated cluster
     */
    private static void synthesizePerfUuidsFromFoundation(ZapiCluster cluster) {
        // getOrCreate unique qtree perfInstances

        ZapiPerfObjectName qtreePerfUuids = cluster.getOrCreatePerfObjName("qtree");

        // getOrCreatePerfObjName means the qtree perf object exists afterwards even when nothing
        // is synthesized.
        ZapiPerfObjectInstances qtreePerfInstances = qtreePerfUuids.getPerfInstances();

        // Synthesis happens only when no qtree instances exist yet, for example when
        // QtreePerfObjectInstanceBuilder was skipped by isSynthesizeQtreePerfUuids or returned
        // none; device-reported instances are otherwise left as they are.
        boolean needQtreePerfUuids = qtreePerfInstances.size() == 0;

        if (needQtreePerfUuids) {

            // Maps aggregate uuid to its first owning node name, so node names "n1,n2" give n1;
            // aggregates with blank node names are left out. toMap throws IllegalStateException if
            // two aggregates share a uuid.
            Map<String,String> aggrUuidToNodeName = cluster.getAggregates().stream()
                    .filter(a -> StringUtils.isNotBlank(a.getNodeNames()))
                    .collect(Collectors.toMap(
                            ZapiAggregate::getUuid,
                            a -> StringUtils.substringBefore( a.getNodeNames(), "," )));

            // Maps svm uuid to svm name; toMap throws IllegalStateException on a duplicate uuid
            // and NullPointerException on a null name.
            Map<String,String> svmUuidToName = cluster.getVServers().stream()
                    .collect(Collectors.toMap(
                            ZapiVServer::getUuid,
                            ZapiVServer::getName ));

            // Keyed by svmName/volName, such as svm1/vol1, with the node of the volume's aggregate
            // as value; volumes whose aggregate or svm is unknown are dropped, and two volumes
            // with the same svm and name make toMap throw.
            Map<String,String> volKeyToNodeName = cluster.getVolumes().stream()
                    .filter(v -> aggrUuidToNodeName.containsKey(v.getAggregateUuid()))
                    .filter(v -> svmUuidToName.containsKey(v.getVServerUuid()) )
                    .collect(Collectors.toMap(
                            v -> String.format( "%s/%s",
                                    svmUuidToName.get(v.getVServerUuid()),
                                    v.getName() ),
                            v -> aggrUuidToNodeName.get( v.getAggregateUuid() ) ));

            // since we'll get back 1+ duplicated perfs vis-a-vis qtreeName, we collect them
            // so that we can log that fact and remove them from the list.
            Set<ZapiPerfObjectInstance> ambiguousPerfInstances = new HashSet<>();

            // synthesize the qtree perf object names
            for (ZapiQtree qtree : cluster.getQtrees()) {
                // qtrees with no name are skipped; they would only
                // produce "/" style names and duplicate uuids.

                final String qtreeName = qtree.getQtreeName();
                if (StringUtils.isBlank( qtreeName )) {
                    continue;
                }
                final String volName = qtree.getVolumeName();
                final String svmName = qtree.getVServerName();
                // Formed the same way as the volKeyToNodeName keys so the lookup matches on svm
                // and volume name; a null svm or volume name formats as the text null.
                final String volKey = String.format( "%s/%s", svmName, volName );
                final String nodeName = volKeyToNodeName.get( volKey );

                // This also skips qtrees whose volume was dropped from volKeyToNodeName for
                // lacking a known aggregate or svm.
                if( nodeName == null )
                {
                    // the qtree's volume has no known aggregate node or svm
                    continue;
                }

                // perf name is volName/qtreeName
                final String qtreePerfName = String.format( "%s/%s", volName, qtreeName );
                // perf uuid is prefixed by the owning node name
                final String qtreePerfUuid = String.format( "%s:kernel:%s/%s", nodeName, volName, qtreeName );

                // For svm1/vol1 on node n1 and qtree q1 the instance gets name vol1/q1 and uuid
                // n1:kernel:vol1/q1.
                ZapiPerfObjectInstance qtreePerfInst = qtreePerfUuids.newPerfInst();
                qtreePerfInst.addName( qtreePerfName );
                qtreePerfInst.setUuid( qtreePerfUuid );

                // The check uses the instance collection's own equality on the new instance; a
                // match marks it ambiguous instead of adding a second copy.
                if( qtreePerfUuids.getPerfInstances().contains( qtreePerfInst ) )
                {
                    // duplicate perf instance: remember it so that it is
                    // removed and doesn't affect perf metrics.
                    ambiguousPerfInstances.add( qtreePerfInst );
                }
                else {
                    // Only the first instance with a given identity is stored; later equal ones go
                    // to ambiguousPerfInstances.
                    qtreePerfUuids.getPerfInstances().addUnique(qtreePerfInst);
                }
            }

            // remove all perf instances that would lead to duplicate perfUuids
            if( !ambiguousPerfInstances.isEmpty() ) {
                // remove is given the unstored duplicate, so it targets the stored entry the
                // collection treats as equal to it; all affected uuids are logged in a single
                // warning.
                StringBuilder ambiguousPerUUIDS = new StringBuilder();
                for (ZapiPerfObjectInstance ambiguousPerfInstance : ambiguousPerfInstances) {
                    qtreePerfUuids.getPerfInstances().remove(ambiguousPerfInstance);
                    ambiguousPerUUIDS.append(ambiguousPerfInstance.getUuid()).append(", ");
                }
                LOG.warn("Duplicate PerfIdUUID detected. Ambiguous perfQtree object with qtreePerfUuid's: [" + ambiguousPerUUIDS + "] will be removed");
            }
        }
    }

    /**
     * A missing perf configuration counts as disabled.
     */
    private static boolean isPerfEnabled(NetAppOntapDataSource ontapPackage) {
        NetAppOntapPerformanceConfiguration perfConfig = ontapPackage.getPerfConfig();
        return (perfConfig != null && perfConfig.isEnabled());
    }

    /**
     * A missing perf configuration counts as the option being off.
     */
    private static boolean isSoftlayerEthCsvEnabled(NetAppOntapDataSource ontapPackage) {
        NetAppOntapPerformanceConfiguration perfConfig = ontapPackage.getPerfConfig();
        return (perfConfig != null && perfConfig.isSoftlayerEthCsvEnabled());
    }

    /**
     * Node-level NFS and SMB perf objects are queued only on 8.3.1 or earlier.
     */
    private static boolean isNodeProtocolPerfEnabled(ZapiCluster cluster) {
        return cluster.lessThanOrEqual("8.3.1");
    }

    /**
     * Queues the two metadata builders matched by the WaflPerfMetaBuilder and
     * ProcessorPerfMetaBuilder cases.
     */
    private static void addPerfTableColumnBuilders(Set<String> foundationBuilders) {
        foundationBuilders.add("WaflPerfMetaBuilder");
        foundationBuilders.add("ProcessorPerfMetaBuilder");
    }
    /**
     * Only the volume and lun instance builders, matching cases that query the volume and lun perf
     * objects.
     */
    private static void addLastAccessedPerfIdBuilders(Set<String> foundationBuilders) {
        foundationBuilders.add("VolumePerfObjectInstanceBuilder");
        foundationBuilders.add("LunPerfObjectInstanceBuilder");
    }
    /**
     * Queues the system, constituent, ext-cache, processor, wafl, headroom, disk, volume, QoS
     * nblade, qtree and lun instance builders every time; several of these are gated again by
     * version or configuration inside queryData.
     */
    private static void addPerfIdBuilders(Set<String> foundationBuilders, NetAppOntapDataSource ontapFoundationPackage,
                                          ZapiCluster cluster) {
        foundationBuilders.add("SystemPerfObjectInstanceBuilder");
        foundationBuilders.add("SystemConstituentPerfObjectInstanceBuilder");
        foundationBuilders.add("ExtCacheObjPerfObjectInstanceBuilder");
        foundationBuilders.add("ProcessorPerfObjectInstanceBuilder");
        foundationBuilders.add("WaflPerfObjectInstanceBuilder");
        foundationBuilders.add("HeadroomPerfObjectInstanceBuilder");

        // Node protocol objects only where isNodeProtocolPerfEnabled holds.
        if (isNodeProtocolPerfEnabled(cluster)) {
            foundationBuilders.add("NfsV3NodePerfObjectInstanceBuilder");
            foundationBuilders.add("NfsV4NodePerfObjectInstanceBuilder");
            foundationBuilders.add("NfsV41NodePerfObjectInstanceBuilder");
            foundationBuilders.add("Smb1NodePerfObjectInstanceBuilder");
            foundationBuilders.add("Smb2NodePerfObjectInstanceBuilder");
        }


        boolean softLayerEthCsvEnabled = isSoftlayerEthCsvEnabled(ontapFoundationPackage);
        // LIF and NIC port instances only when the perf configuration enables the SoftLayer
        // Ethernet CSV option.
        if (softLayerEthCsvEnabled) {
            foundationBuilders.add("LifPerfObjectInstanceBuilder");
            foundationBuilders.add("NicPortPerfObjectInstanceBuilder");
        }
        foundationBuilders.add("DiskPerfObjectInstanceBuilder");
        // Constituent disk instances only when hasAdpAggr finds a shared disk.
        if (hasAdpAggr(cluster)) {
            foundationBuilders.add("DiskConstituentPerfObjectInstanceBuilder");
        }


        foundationBuilders.add("VolumePerfObjectInstanceBuilder");
        foundationBuilders.add("QosNbladeVolumePerfObjectInstanceBuilder");
        foundationBuilders.add("QtreePerfObjectInstanceBuilder");
        foundationBuilders.add("LunPerfObjectInstanceBuilder");
    }

    /**
     * True as soon as any disk reports at least one share; an empty disk list gives false.
     */
    private static boolean hasAdpAggr(ZapiCluster cluster) {
        for( ZapiDisk disk: cluster.getDisks()) {
            if( disk.getShares().size() > 0 ) {   // ADP has shared disks
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs a target name with the PerfContext. It does not override equals or hashCode, so sets
     * of targets compare by identity and duplicate names are avoided only because the names come
     * from sets.
     */
    private static class OntapZapiTarget {
        private final String zapi;
        private final PerfContext perfContext;
        private OntapZapiTarget(String zapi, PerfContext perfContext) {
            this.zapi = zapi;
            this.perfContext = perfContext;
        }
    }

    /**
     * Maps each target name to the builder that fills the shared cluster and returns that cluster.
     * The cluster is read from the root at construction, so the root must already hold one, as
     * validateCluster ensures.
     */
    private static class OntapFoundationQueryFunction implements QueryFunction<OntapZapiTarget, ZapiCluster> {
        private final NetAppOntapDataSource ontapPackage;
        private final ZapiClusterRoot clusterRoot;
        private final ZapiCluster cluster;
        private final ZapiClient client;

        private OntapFoundationQueryFunction(NetAppOntapDataSource ontapPackage,
                                             ZapiClusterRoot clusterRoot, ZapiClient client) {
            this.ontapPackage = ontapPackage;
            this.clusterRoot = clusterRoot;
            this.cluster = clusterRoot.getCluster();
            this.client = client;
        }

        @Override
        public ZapiCluster queryData(OntapZapiTarget foundationTarget) throws DataSourceErrorException {
            // Read once per target; the netgroup and qtree cases use it.
            final NetAppOntapFoundationConfiguration foundationConfig = client.getFoundationConfig();
            final PerfContext perfContext = foundationTarget.perfContext;
            // Most cases build unconditionally; the ones gated by version or configuration return
            // the cluster unchanged when skipped.
            switch (foundationTarget.zapi) {
                case "license-v2-list-info": // LicenseBuilder currently requires a ZapiClusterRoot
                    LicenseBuilder.build(clusterRoot, client);
                    break;
                case "metrocluster-get": // MetroClusterBuilder currently requires a ZapiClusterRoot
                    MetroClusterBuilder.build(clusterRoot, client);
                    break;

                case "metrocluster-node-get-iter": {
                    new MetroClusterNodeBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "system-node-get-iter": {
                    new NodeDetailBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "cf-get-iter": {
                    new NodeFailoverBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "flash-device-get-iter": {
                    new FlashDeviceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "fcp-adapter-get-iter": {
                    new FcpAdapterBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "storage-adapter-get-adapter-list": {
                    new StorageAdapterBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "fc-config-list-info": {
                    new AdapterStatusBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "storage-disk-get-iter": {
                    new DiskBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "vserver-get-iter": {
                    new VServerBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "vserver-peer-get-iter": {
                    new VServerPeerBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "fcp-interface-get-iter": {
                    new FcpInterfaceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "aggr-get-iter": {
                    new AggregateBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "aggr-status-get-iter": {
                    new AggrStatusInfoBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "storage-pool-disk-get-iter": {
                    new StoragePoolDiskBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "storage-pool-aggregate-get-iter": {
                    new StoragePoolAggrBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "volume-get-iter": {
                    new VolumeBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "snapmirror-get-iter": {
                    new SnapMirrorBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "volume-clone-get-iter": {
                    new VolumeCloneBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "volume-space-get-iter": {
                    new VolumeSpaceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "sis-get-iter": {
                    new SisStatusBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "sis-policy-get-iter": {
                    new SisPolicyBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "qtree-list-iter": {
                    new QtreeBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "quota-report-iter": {
                    // Skipped when the foundation configuration disables quota-report-iter,
                    // leaving the cluster without quota data.
                    if (!client.getFoundationConfig().isDisableQuotaReportIter()) {
                       new QuotaBuilder(
                            cluster, client
                        ).build();
                    }
                    break;
                }
                case "lun-get-iter": {
                    new LunBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "cifs-server-get-iter": {
                    new CifsBuilder(
                            cluster, client
                    ).build();
                    break;
                }

                case "cifs-session-get-iter": {
                    new CifsSessionBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "cifs-session-file-get-iter": {
                    new CifsSessionFileBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "export-policy-get-iter": {
                    break;
                }
                case "export-rule-get-iter": {
                    // The shell netgroup expansion setting is passed into ExportRuleBuilder.
                    boolean isNetgroupShellExpand = foundationConfig.isShellNetgroupExpansionEnabled();

                    new ExportRuleBuilder(
                            cluster, client,
                            isNetgroupShellExpand
                    ).build();
                    break;
                }
                case "netgroups-file-get-iter":{
                    // The file netgroup expansion setting is passed into NetgroupFileBuilder.
                    boolean isNetgroupFileExpand = foundationConfig.isFileNetgroupExpansionEnabled();

                    new NetgroupFileBuilder(
                            cluster, client,
                            isNetgroupFileExpand
                    ).build();
                    break;
                }
                case "portset-get-iter": {
                    new PortsetBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-tpgroup-get-iter": {
                    new PortalGroupBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "lun-map-get-iter": {
                    new LunMapBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-service-get-iter": {
                    new IscsiServiceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-session-get-iter": {
                    new IscsiSessionBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-interface-get-iter": {
                    new IscsiInterfaceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-initiator-auth-get-iter": {
                    new IscsiInitiatorAuthBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "iscsi-initiator-get-iter": {
                    new IscsiInitiatorBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "igroup-get-iter": {
                    new IgroupBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "qos-policy-group-get-iter": {
                    new QosPolicyGroupBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "qos-adaptive-policy-group-get-iter": {
                    // Adaptive QoS policy groups are fetched only on 9.3 or later.
                    if (cluster.atLeast("9.3")) {
                        new QosAdaptivePolicyGroupBuilder(
                                cluster, client
                        ).build();
                    }

                    break;
                }
                case "nfs-service-get-iter": {
                    new NfsServiceBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "qos-workload-get-iter": {
                    new QosVolumeWorkloadBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "net-port-get-iter": {
                    new NetPortBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "WaflPerfMetaBuilder": {
                    new WaflPerfMetaBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "ProcessorPerfMetaBuilder": {
                    new ProcessorPerfMetaBuilder(
                            cluster, client
                    ).build();
                    break;
                }
                case "AggregatePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "aggregate"
                    ).build();
                    break;
                }
                case "DiskPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "disk"
                    ).build();
                    break;
                }
                case "DiskConstituentPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "disk:constituent"
                    ).build();
                    break;
                }
                case "VolumePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "volume"
                    ).build();
                    break;
                }
                case "QosNbladeVolumePerfObjectInstanceBuilder": {
                    // The workload_queue_nblade object is queried only on 8.3 or later.
                    if (cluster.atLeast("8.3")) {
                        new PerfObjectInstanceBuilder(
                                cluster, client, "workload_queue_nblade"
                        ).build();
                    }
                    break;
                }
                case "QtreePerfObjectInstanceBuilder": {
                    // Skipped when qtree perf ids are synthesized, leaving the qtree instances
                    // empty for synthesizePerfUuidsFromFoundation to fill in buildPerfBaseline.
                    if (!foundationConfig.isSynthesizeQtreePerfUuids()) {
                        new PerfObjectInstanceBuilder(
                                cluster, client, "qtree"
                        ).build();
                    }
                    break;
                }
                case "LunPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "lun"
                    ).build();
                    break;
                }
                case "SystemPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "system"
                    ).build();
                    break;
                }
                case "SystemConstituentPerfObjectInstanceBuilder": {
                    // system:constituent is queried only on 8.3.1 or later.
                    if (cluster.atLeast("8.3.1")) {
                        new PerfObjectInstanceBuilder(
                                cluster, client, "system:constituent"
                        ).build();
                    }

                    break;
                }
                case "WaflPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "wafl"
                    ).build();
                    break;
                }
                case "ExtCacheObjPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "ext_cache_obj"
                    ).build();
                    break;
                }
                case "ProcessorPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "processor"
                    ).build();
                    break;
                }
                case "HeadroomPerfObjectInstanceBuilder": {
                    // Queried on 9.2 or later, or on 9.1 when the perf configuration enables
                    // headroom CPU utilization for 9.1; 9.1 with that flag off, or 9.0 with it on,
                    // both skip. The flag is read only when the version is below 9.2.
                    if (cluster.atLeast("9.2")
                            || (cluster.atLeast("9.1") &&
                            foundationTarget.perfContext.perfConfig.isResourceHeadroomCpuUtilizationEnabled_9_1())) {
                        new PerfObjectInstanceBuilder(
                                cluster, client, "resource_headroom_cpu"
                        ).build();
                    }
                    break;
                }
                case "LifPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "lif"
                    ).build();
                    break;
                }
                case "IscsiLifPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "iscsi_lif"
                    ).build();
                    break;
                }
                case "FcpLifPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "fcp_lif"
                    ).build();
                    break;
                }
                case "FcpPortPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "fcp_port"
                    ).build();
                    break;
                }
                case "NicPortPerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "nic_common"
                    ).build();
                    break;
                }
                case "NfsV3NodePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "nfsv3:node"
                    ).build();
                    break;
                }
                case "NfsV4NodePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "nfsv4:node"
                    ).build();
                    break;
                }
                case "NfsV41NodePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "nfsv4_1:node"
                    ).build();
                    break;
                }
                case "Smb1NodePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "smb1:node"
                    ).build();
                    break;
                }
                case "Smb2NodePerfObjectInstanceBuilder": {
                    new PerfObjectInstanceBuilder(
                            cluster, client, "smb2:node"
                    ).build();
                    break;
                }
                // The last-access cases build from the target's PerfContext rather than from the
                // cluster and client.
                case "VolumeAccessedBuilder": {
                   new VolumeAccessedBuilder(perfContext).build();
                    break;
                }
                case "VolumeQosWorkloadAccessedBuilder": {
                    new VolumeQosWorkloadAccessedBuilder(perfContext).build();
                    break;
                }
                case "LunAccessedBuilder": {
                    new LunAccessedBuilder(perfContext).build();
                    break;
                }
                // Any name without a case fails that target with INTERNAL_ERROR, so a name added
                // to a queued set needs a matching case here.
                default: {
                    final String errorMessage = "Unimplemented ZAPI request: " + foundationTarget;
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage, errorMessage);
                }
            }
            // Returns the same shared cluster for every target; the processors passed by the
            // callers in this class do nothing with it.
            return cluster;
        }
    }


}
