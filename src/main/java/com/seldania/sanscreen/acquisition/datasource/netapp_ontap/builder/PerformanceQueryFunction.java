/*
 * Plans and runs the performance collection for one cluster. getPerformanceTargets and
 * getFoundationPerfTargets expand object names into PerformanceTarget jobs. Names in
 * PARALLEL_METRICS get one target per thread, numbered 0 to threadCount - 1, and every other name
 * gets a single job-0 target. Further names are added depending on the Ontap version and the
 * perfConfig flag isSoftlayerEthCsvEnabled. queryData then maps each target's name to the matching
 * metrics builder and runs it against the shared PerfContext, returning the same ZapiCluster every
 * time, so all results build up in one model.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.parallel.QueryFunction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * {@code PerformanceQueryFunction} implements the parallel performance collections.
 * <p>
 * "disk", "disk:constituent", "workload_volume", "workload_queue_nblade", "qtree" and "lun"
 * are collected with one target per thread; the rest of the objects get a single target each.
 */
class PerformanceQueryFunction implements QueryFunction<PerformanceTarget, ZapiCluster> {
    /**
     * Name sets that decide how targets are expanded. Every value must match a case in queryData,
     * or that target fails with INTERNAL_ERROR.
     */
    static final Set<String> PARALLEL_METRICS;
    static final Set<String> SERIAL_METRICS;
    static final Set<String> LEGACY_SERIAL_METRICS;
    /**
     * Holds the package, cluster, client, both configurations and the summary data handed to every
     * builder; all targets share this one instance.
     */
    private final PerfContext perfContext;

    static {
        // Each set is an anonymous HashSet subclass filled in its instance initializer and then
        // wrapped by unmodifiableSet, so the static sets cannot change after class initialization.
        PARALLEL_METRICS = Collections.unmodifiableSet(new HashSet<String>() {
            {
                add(PerfObjectInstanceBuilder.DISK);
                add(PerfObjectInstanceBuilder.DISK_CONSTITUENT);
                add(PerfObjectInstanceBuilder.WORKLOAD_VOLUME);
                add(PerfObjectInstanceBuilder.WORKLOAD_QUEUE_NBLADE);
                add(PerfObjectInstanceBuilder.QTREE);
                add(PerfObjectInstanceBuilder.LUN);
            }
        });

        SERIAL_METRICS = Collections.unmodifiableSet(new HashSet<String>() {
            {
                add(PerfObjectInstanceBuilder.SYSTEM_CONSTITUENT);
                add(PerfObjectInstanceBuilder.EXT_CACHE_OBJ);
                add(PerfObjectInstanceBuilder.PROCESSOR);
                add(PerfObjectInstanceBuilder.RESOURCE_HEADROOM_CPU);
                add(PerfObjectInstanceBuilder.WAFL);
                // Builder simple names share one namespace with Ontap object names. queryData
                // matches them against string literals such as "VolumeMetricsBuilder", so renaming
                // one of these classes changes getSimpleName and sends its target to the default
                // branch.
                add(VolumeMetricsBuilder.class.getSimpleName());
                add(AggregateCapacityBuilder.class.getSimpleName());
                add(VolumeCapacityBuilder.class.getSimpleName());
                add(LunCapacityBuilder.class.getSimpleName());
                add(DiskStatusBuilder.class.getSimpleName());
                add(NodeErrorMetricsBuilder.class.getSimpleName());
                add(NetPortStatusBuilder.class.getSimpleName());
            }
        });

        // Added to the targets only when the cluster version is 8.3.1 or lower.
        LEGACY_SERIAL_METRICS = Collections.unmodifiableSet(new HashSet<String>() {
            {
                add(PerfObjectInstanceBuilder.SYSTEM);
                add(PerfObjectInstanceBuilder.LIF);
                add(PerfObjectInstanceBuilder.FCP_LIF);
                add(PerfObjectInstanceBuilder.FCP_PORT);
                add(PerfObjectInstanceBuilder.ISCSI_LIF);
                add(PerfObjectInstanceBuilder.SMB1_NODE);
                add(PerfObjectInstanceBuilder.SMB2_NODE);
                add(PerfObjectInstanceBuilder.NFSV3_NODE);
                add(PerfObjectInstanceBuilder.NFSV4_NODE);
                add(PerfObjectInstanceBuilder.NFSV4_1_NODE);
            }
        });
    }

    public PerformanceQueryFunction(
            final com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage,
            final ZapiCluster cluster,
            final ZapiClient client,
            final NetAppOntapFoundationConfiguration foundationConfig,
            final NetAppOntapPerformanceConfiguration perfConfig,
            final NetAppOntapFoundationSummaryData foundationSummaryData) {
        // Built once, so every call to queryData, on whichever thread, reaches the same cluster,
        // client and configuration.
        this.perfContext = new PerfContext(ontapPackage, cluster, client, foundationConfig, perfConfig,
                foundationSummaryData);
    }

    /**
     * For example, threadCount 4 gives 6 × 4 = 24 parallel targets plus 12 serial ones, 36 in all,
     * before the version and configuration additions; threadCount 0 yields no parallel targets.
     * PerformanceTarget does not override equals or hashCode, so the HashSet never merges two
     * targets.
     */
    Set<PerformanceTarget> getPerformanceTargets(final int threadCount) {
        final Set<PerformanceTarget> perfTargets = new HashSet<>();

        for (String objectName : PARALLEL_METRICS) {
            for (int i = 0; i < threadCount; i++) {
              /*
               * Create PerformanceTarget instances with same objectName
               * but jobNum from 0 to threadCount - 1.
               */
                perfTargets.add(new PerformanceTarget(objectName, i));
            }
        }

        for (String objectName : SERIAL_METRICS) {
          /*
           * Create one PerformanceTarget with jobNum 0 for each object
           * indicated for serial processing.
           */
            perfTargets.add(new PerformanceTarget(objectName, 0));
        }

        // On 8.3.1 or earlier the legacy objects are added. At exactly 8.3.1 the system target is
        // queued, but queryData builds nothing for it because SystemMetricsBuilder needs
        // lessThan("8.3.1"); system:constituent is still built.
        if (perfContext.cluster.lessThanOrEqual("8.3.1")) {
            for (String objectName : LEGACY_SERIAL_METRICS) {
              /*
               * if the ONTAP version is <= 8.3.1 then the objects indicated for serial processing
               * has to be added separately.
               */
                perfTargets.add(new PerformanceTarget(objectName, 0));
            }
        }

        // nic_common targets come only from this flag; no static set contains it.
        if (perfContext.perfConfig.isSoftlayerEthCsvEnabled()) {
            /*
             * if SoftlayerEthCsvEnabled then "nic_common" and "lif"
             * has to be added separately.
             */
            perfTargets.add(new PerformanceTarget(PerfObjectInstanceBuilder.NIC_COMMON, 0));
            perfTargets.add(new PerformanceTarget(PerfObjectInstanceBuilder.LIF, 0));
        }

        return perfTargets;
    }

    /**
     * Parallel objects are expanded as in getPerformanceTargets, but a smaller local serial list
     * is used that omits the capacity, status and error builders. With threadCount 4, the flag off
     * and a cluster above 8.3.1, that gives 24 + 7 = 31 targets.
     */
    Set<PerformanceTarget> getFoundationPerfTargets(final int threadCount) {
        final Set<PerformanceTarget> perfTargets = new HashSet<>();

        for (String objectName : PARALLEL_METRICS) {
            for (int i = 0; i < threadCount; i++) {
              /*
               * Create PerformanceTarget instances with same objectName
               * but jobNum from 0 to threadCount - 1.
               */
                perfTargets.add(new PerformanceTarget(objectName, i));
            }
        }

        /*
         * Create PerformanceTarget instances with objectName for
         * objects indicated for serial processing.
         * <p>
         * These PerformanceTarget objects all have jobNum 0.
         */
        final Set<String> serialMetrics = new HashSet<>();
        serialMetrics.add(PerfObjectInstanceBuilder.SYSTEM_CONSTITUENT);
        serialMetrics.add(PerfObjectInstanceBuilder.EXT_CACHE_OBJ);
        serialMetrics.add(PerfObjectInstanceBuilder.PROCESSOR);
        serialMetrics.add(PerfObjectInstanceBuilder.RESOURCE_HEADROOM_CPU);
        serialMetrics.add(PerfObjectInstanceBuilder.WAFL);
        // getPerformanceTargets never adds aggregate, so AggrMetricsBuilder runs only from the
        // targets built here.
        serialMetrics.add(PerfObjectInstanceBuilder.AGGREGATE);
        serialMetrics.add(VolumeMetricsBuilder.class.getSimpleName());

        final boolean softlayerEthCsvEnabled = perfContext.perfConfig.isSoftlayerEthCsvEnabled();
        if (softlayerEthCsvEnabled) {
            /*
             * If SoftlayerEthCsvEnabled then "nic_common" and "lif"
             * has to be added separately.
             */
            serialMetrics.add(PerfObjectInstanceBuilder.NIC_COMMON);
            serialMetrics.add(PerfObjectInstanceBuilder.LIF);
        }

        for (String objectName : serialMetrics) {
            perfTargets.add(new PerformanceTarget(objectName, 0));
        }

        // Same legacy rule as in getPerformanceTargets: these objects are added only for 8.3.1 or
        // lower.
        if (perfContext.cluster.lessThanOrEqual("8.3.1")) {
            for (String objectName : LEGACY_SERIAL_METRICS) {
              /*
               * if the ONTAP version is <= 8.3.1 then the objects indicated for serial processing
               * has to be added separately.
               */
                perfTargets.add(new PerformanceTarget(objectName, 0));
            }
        }


        return perfTargets;
    }


    /**
     * for given performance target, run the matching metrics builder
     * @param perfTarget
     * @return
     * @throws com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException
     */
    @Override
    public ZapiCluster queryData(final PerformanceTarget perfTarget)
            throws DataSourceErrorException, FrameworkException {

        // The six parallel objects pass jobNum to their builder, and every other case ignores it.
        // The version gates here are separate from those used to build the target sets, so a
        // gated-out target returns the cluster without collecting anything.
        switch (perfTarget.objectName) {
            case PerfObjectInstanceBuilder.DISK: // executes in parallel
                new DiskMetricsBuilder(perfContext, perfTarget.jobNum).build();
                break;
            case PerfObjectInstanceBuilder.DISK_CONSTITUENT: // executes in parallel
                // disk:constituent, like workload_volume just below, is collected only on 8.3 or
                // later; on earlier clusters the target still completes normally.
                if (perfContext.cluster.atLeast("8.3")) {
                    new DiskConstituentMetricsBuilder(perfContext, perfTarget.jobNum).build();
                }
                break;
            case PerfObjectInstanceBuilder.WORKLOAD_VOLUME: // executes in parallel
                if (perfContext.cluster.atLeast("8.3")) {
                    new VolumeQosWorkloadMetricsBuilder(perfContext, perfTarget.jobNum).build();
                }
                break;
            case PerfObjectInstanceBuilder.WORKLOAD_QUEUE_NBLADE: // executes in parallel
                new VolumeWorkloadQNbladeMetricsBuilder(perfContext, perfTarget.jobNum).build();
                break;
            case PerfObjectInstanceBuilder.QTREE: //executes in parallel
                new QtreeMetricsBuilder(perfContext, perfTarget.jobNum).build();
                break;
            case PerfObjectInstanceBuilder.LUN: //executes in parallel
                new LunMetricsBuilder(perfContext, perfTarget.jobNum).build();
                break;
            case PerfObjectInstanceBuilder.SYSTEM:
                // Runs only below 8.3.1; from 8.3.1 on, only the system:constituent case collects
                // system data.
                if (perfContext.cluster.lessThan("8.3.1")) {
                    new SystemMetricsBuilder(perfContext).build();
                }
                break;
            case PerfObjectInstanceBuilder.SYSTEM_CONSTITUENT:
                if (perfContext.cluster.atLeast("8.3.1")) {
                    new SystemConstituentMetricsBuilder(perfContext).build();
                }
                break;
            case PerfObjectInstanceBuilder.EXT_CACHE_OBJ:
                new ExtCacheObjMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.PROCESSOR:
                new ProcessorMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.RESOURCE_HEADROOM_CPU:
                new ResourceHeadroomCpuMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.WAFL:
                new WaflMetricsBuilder(perfContext).build();
                break;
            // smb1:node, fcp_lif, fcp_port, iscsi_lif, smb2:node and the nfs node objects reach
            // this switch only through LEGACY_SERIAL_METRICS; lif also comes through the
            // configuration flag.
            case PerfObjectInstanceBuilder.SMB1_NODE:
                new Smb1NodeMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.NIC_COMMON:
                new NetPortMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.LIF:
                new LifMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.FCP_LIF:
                new FcpLifMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.FCP_PORT:
                new FcpPortMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.ISCSI_LIF:
                new IscsiLifMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.SMB2_NODE:
                new Smb2NodeMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.NFSV3_NODE:
                new Nfsv3NodeMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.NFSV4_NODE:
                new Nfsv4NodeMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.NFSV4_1_NODE:
                new Nfsv41NodeMetricsBuilder(perfContext).build();
                break;
            case PerfObjectInstanceBuilder.AGGREGATE:
                new AggrMetricsBuilder(perfContext).build();
                break;
            // These literals must equal the getSimpleName values placed in SERIAL_METRICS and in
            // the foundation list.
            case "VolumeMetricsBuilder" :
               new VolumeMetricsBuilder(perfContext).build();
                break;
            case "AggregateCapacityBuilder" :
                new AggregateCapacityBuilder(perfContext).build();
                break;
            case "DiskStatusBuilder" :
                new DiskStatusBuilder(perfContext).build();
                break;
            case "NodeErrorMetricsBuilder" :
                new NodeErrorMetricsBuilder(perfContext).build();
                break;
            case "NetPortStatusBuilder" :
                new NetPortStatusBuilder(perfContext).build();
                break;
            case "VolumeCapacityBuilder" :
                new VolumeCapacityBuilder(perfContext).build();
                break;
            case "LunCapacityBuilder" :
                new LunCapacityBuilder(perfContext).build();
                break;
            // Any name without a case, such as a name added to a set but not here, fails the
            // target with INTERNAL_ERROR; the same text is passed as both messages.
            default:
                final String errorMessage = "Unimplemented PerformanceQueryFunction objectName: " + perfTarget.objectName;
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage, errorMessage);
        }

        // The return value is the shared cluster the builders wrote into, not a result for this
        // target alone.
        return perfContext.cluster;
    }
}
