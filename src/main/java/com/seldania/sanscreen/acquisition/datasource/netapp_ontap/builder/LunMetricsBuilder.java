/*
 * Gathers latency, data, operation and partial-block counters for the "lun" performance object
 * through MetricsIterBase, running as a given worker number. Subclasses can pass their own counter
 * list through the protected constructor. getPerfIds adds one fallback source of LUN ids for
 * legacy simulator clients.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.ArrayList;
import java.util.List;

public class LunMetricsBuilder extends MetricsIterBase {

    public static final String AVG_LATENCY = "avg_latency";
    public static final String AVG_READ_LATENCY = "avg_read_latency";
    public static final String AVG_WRITE_LATENCY = "avg_write_latency";
    public static final String READ_DATA = "read_data";
    public static final String READ_OPS = "read_ops";
    public static final String READ_PARTIAL_BLOCKS = "read_partial_blocks";
    public static final String TOTAL_OPS = "total_ops";
    public static final String WRITE_DATA = "write_data";
    public static final String WRITE_OPS = "write_ops";
    public static final String WRITE_PARTIAL_BLOCKS = "write_partial_blocks";

    LunMetricsBuilder(PerfContext perfContext, int workerNum) {
        // The default counter set is the ten constants above, passed in their declared order.
        this(perfContext, workerNum, AVG_LATENCY, AVG_READ_LATENCY, AVG_WRITE_LATENCY, READ_DATA, READ_OPS, READ_PARTIAL_BLOCKS,
            TOTAL_OPS, WRITE_DATA, WRITE_OPS, WRITE_PARTIAL_BLOCKS);
    }

    /**
     * Lets subclasses such as LunAccessedBuilder choose a narrower counter list while keeping the
     * object name and worker number.
     */
    protected LunMetricsBuilder(PerfContext perfContext, int workerNum, String... counters) {
        super(perfContext, "lun", workerNum, counters);
    }

    @Override
    List<String> getPerfIds() {
        List<String> perfIds = super.getPerfIds();
        // The fallback applies only when all three hold: the base class found no ids, the client
        // reports isSimLegacy, and a foundation summary exists.
        if (perfIds.size() == 0
            && perfContext.client.isSimLegacy()
            && perfContext.foundationSummary != null) {
            // The ids are the keys of the summary's LUN-perf-UUID-to-volume-name map, copied into
            // a new list.
            return new ArrayList<>(perfContext.foundationSummary.getLunPerfUUIDToOdataVolumeName().keySet());
        }
        return perfIds;
    }
}
