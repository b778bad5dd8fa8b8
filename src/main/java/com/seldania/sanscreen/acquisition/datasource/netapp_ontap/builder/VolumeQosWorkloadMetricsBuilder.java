package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Metrics builder for volume qos performance data.
 *
 * Metrics Source Table: workload_volume
 */
public class VolumeQosWorkloadMetricsBuilder extends MetricsIterBase {
    /** Class-specific String representation: {@value} */
    public static final String LATENCY = "latency";
    /** Class-specific String representation: {@value} */
    public static final String OPS = "ops";
    /** Class-specific String representation: {@value} */
    public static final String TOTAL_DATA = "total_data";
    /** Class-specific String representation: {@value} */
    public static final String READ_DATA = "read_data";
    /** Class-specific String representation: {@value} */
    public static final String READ_OPS = "read_ops";
    /** Class-specific String representation: {@value} */
    public static final String READ_LATENCY = "read_latency";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_DATA = "write_data";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_LATENCY = "write_latency";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_OPS = "write_ops";

    /**
     * Constructor for Volume Qos Workload stats builder.
     * @param perfContext represent performance context for this module execution
     * @param workerNum number of the worker creating this instance of metrics builder
     */
    VolumeQosWorkloadMetricsBuilder(PerfContext perfContext, int workerNum) {
        // Full column set for "workload_volume": overall latency, ops and total data, then read
        // and write data, ops and latency.
        super(perfContext, "workload_volume", workerNum, LATENCY, OPS, TOTAL_DATA, READ_DATA, READ_OPS, READ_LATENCY, WRITE_DATA, WRITE_LATENCY, WRITE_OPS);
    }

    /**
     * Protected constructor for Volume Qos stats builder..
     * @param ctx represents current performance context
     * @param workerNum number of the worker creating this instance of metrics builder
     * @param columns table columns required for processing perf data
     */
    protected VolumeQosWorkloadMetricsBuilder(PerfContext ctx, int workerNum, String... columns) {
        // Subclasses choose their own columns but always read "workload_volume".
        super(ctx, "workload_volume", workerNum, columns);
    }

    /**
     * Generate the volume qos performance data.
     * @throws DataSourceErrorException thrown if required performance parameters are not found
     */
    @Override
    void build() throws DataSourceErrorException {
        // The normal pass always runs first. The sim-legacy pass below only retries when it found
        // no instances.
        super.build();
        // SIM-Legacy method of calculating perf data
        if (perfContext.client.isSimLegacy() && perfContext.foundationSummary != null) {
            synchronized (VolumeQosWorkloadMetricsBuilder.class) {
                // The table is looked up by the same literal name the constructors pass. Both must
                // change together.
                ZapiPerfObjectName volumeMetricsTable = perfContext.cluster.getOrCreatePerfObjName("workload_volume");
                if (volumeMetricsTable.getPerfInstances().size() == 0) {
                    // The QoS workload uuid map is changed in place by the next statement.
                    Map<String, String> allQosUuids = perfContext.foundationSummary.getQosWorkloadUuids();
                    // Merge the QoS workload uuids with the volume workload instances
                    allQosUuids.putAll(perfContext.foundationSummary.getVolumeWorkloadPerfToFound());
                    // The merged set is written back, so the volume workload map ends up holding
                    // both its own entries and the QoS workload uuids.
                    perfContext.foundationSummary.getVolumeWorkloadPerfToFound().putAll(allQosUuids);
                    // The second build runs only after the merge, so it sees the added ids.
                    super.build();
                }
            }
        }
    }

    /**
     * Return list of volume workload ids and if the list of is 0 and the configuration is in
     * simulation legacy mode, use the legacy variable that holds the instance names.
     * @return list of volume qos workload ids
     */
    @Override
    List<String> getPerfIds() {
        // Ids found by the normal lookup always win. The fallback runs only in sim-legacy mode
        // with no ids and a foundation summary.
        List<String> perfIds = super.getPerfIds();
        if (perfContext.client.isSimLegacy() && perfIds.size() == 0 && perfContext.foundationSummary != null) {
            // This takes the same class-wide lock as the merge in build(), so the key set is not
            // read while it is being extended.
            synchronized (VolumeQosWorkloadMetricsBuilder.class) {
                // After build() has merged, these keys include the QoS workload uuids. The copy
                // keeps later map changes out of the returned list.
                return new ArrayList<>(perfContext.foundationSummary.getVolumeWorkloadPerfToFound().keySet());
            }
        }
        return perfIds;
    }
}
