package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Create the Volume Metric data model and store the data in the Zapi Cluster Model.
 * This class gathers performance data for the volume metrics table.
 *
 * Metrics Source Table:  volume
 */
public class VolumeMetricsBuilder extends MetricsIterBase {

    /** Class-specific tag {@value}. */
    final static String VOLUME_METRICS_BUILDER = "VolumeMetricsBuilder";

    /** Class-specific reference to table column {@value}. */
    public final static String AVG_LATENCY = "avg_latency";

    /** Class-specific reference to table column {@value}. */
    public final static String READ_DATA = "read_data";

    /** Class-specific reference to table column {@value}. */
    public final static String READ_LATENCY = "read_latency";

    /** Class-specific reference to table column {@value}. */
    public final static String READ_OPS = "read_ops";

    /** Class-specific reference to table column {@value}. */
    public final static String TOTAL_OPS = "total_ops";

    /** Class-specific reference to table column {@value}. */
    public final static String WRITE_DATA = "write_data";

    /** Class-specific reference to table column {@value}. */
    public final static String WRITE_LATENCY = "write_latency";

    /** Class-specific reference to table column {@value}. */
    public final static String WRITE_OPS = "write_ops";

    /**
     * Create an instance for processing volume related files data.
     * @param ctx represents current performance context
     */
    VolumeMetricsBuilder(PerfContext ctx) {
        // A caller that runs a single builder gets worker number 0.
        this(ctx, 0);
    }

    /**
     * Create an instance for processing volume perf data.
     * @param ctx represents current performance context
     * @param workerNum number of the worker creating this instance of metrics builder
     */
    VolumeMetricsBuilder(PerfContext ctx, int workerNum) {
        // Default column set, in alphabetical order. Subclasses that need a different set use the
        // protected constructor instead.
        this(ctx, workerNum, AVG_LATENCY, READ_DATA, READ_LATENCY, READ_OPS, TOTAL_OPS, WRITE_DATA, WRITE_LATENCY, WRITE_OPS);
    }

    /**
     * Base constructor for any implementation of volume metrics builder.
     * @param ctx represents current performance context
     * @param workerNum number of the worker creating this instance of metrics builder
     * @param columns table columns required for processing perf data
     */
    protected VolumeMetricsBuilder(PerfContext ctx, int workerNum, String... columns) {
        // Every volume builder reads the "volume" table. Only the worker number and the column set
        // vary.
        super(ctx, "volume", workerNum, columns);
    }

    /**
     * Return list of volume ids and if the list of is 0 and the configuration is in
     * simulation legacy mode, use the legacy variable that holds the instance names.
     * @return list of volume perf instance ids
     */
    @Override
    List<String> getPerfIds() {
        // Ids found by the normal lookup always win. The fallback below runs only when this list
        // is empty.
        List<String> perfIds = super.getPerfIds();
        // The fallback needs all three conditions: sim-legacy mode, no ids, and a foundation
        // summary.
        if (perfContext.client.isSimLegacy() && perfIds.size() == 0 && perfContext.foundationSummary != null) {
            // This takes the same class-wide lock that build() uses, so reading the legacy map
            // never overlaps the merge into the volume map.
            synchronized (VolumeMetricsBuilder.class) {
                // The keys go into a new list, so the caller does not hold a live view of the
                // shared map's key set.
                return new ArrayList<>(perfContext.foundationSummary.getLegacySimVolumePerfToFound().keySet());
            }
        }
        return perfIds;
    }

    /**
     * Generate the volume metrics data.
     * @throws DataSourceErrorException thrown if an error occurs building the volume metrics
     */
    @Override
    void build() throws DataSourceErrorException{
        // The normal pass always runs first. The simulation pass below is only a retry when that
        // pass left the table empty.
        super.build();
        // SIM-Legacy method of calculating perf data
        if (perfContext.client.isSimulating() && perfContext.foundationSummary != null) {
            // This branch tests isSimulating(), while getPerfIds() tests isSimLegacy(). The two
            // conditions are not the same flag.
            synchronized (VolumeMetricsBuilder.class) {
                ZapiPerfObjectName volumeMetricsTable = perfContext.cluster.getOrCreatePerfObjName(objectName);
                // If the first pass produced any instance, the legacy data is not used.
                if (volumeMetricsTable.getPerfInstances().size() == 0) {
                    // The legacy entries must be copied into the volume map before the second
                    // build, or that pass has nothing new to find.
                    perfContext.foundationSummary.getVolumePerfToFound().putAll(perfContext.foundationSummary.getLegacySimVolumePerfToFound());
                    super.build();
                }
            }
        }
    }
}
