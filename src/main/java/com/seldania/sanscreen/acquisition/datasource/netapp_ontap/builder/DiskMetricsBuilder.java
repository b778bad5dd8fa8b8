/*
 * Configures the metrics iteration base with seven disk counters for an object name that defaults
 * to "disk". It overrides getPerfIds so that an empty id list on a legacy simulator is replaced by
 * the disk uids from the foundation summary.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.ArrayList;
import java.util.List;

public class DiskMetricsBuilder extends MetricsIterBase {

    // counters
    public static final String BASE_FOR_DISK_BUSY = "base_for_disk_busy";
    public static final String CP_READS = "cp_reads";
    public static final String DISK_BUSY = "disk_busy";
    public static final String USER_READ_BLOCKS = "user_read_blocks";
    public static final String USER_READS = "user_reads";
    public static final String USER_WRITE_BLOCKS = "user_write_blocks";
    public static final String USER_WRITES = "user_writes";

    DiskMetricsBuilder(PerfContext perfContext, int workerNum) {
        this(perfContext, "disk", workerNum);
    }

    protected DiskMetricsBuilder(PerfContext perfContext, String objectName, int workerNum) {
        super(perfContext, objectName, workerNum,
                BASE_FOR_DISK_BUSY, CP_READS, DISK_BUSY, USER_READ_BLOCKS, USER_READS, USER_WRITE_BLOCKS, USER_WRITES);
    }

    @Override
    List<String> getPerfIds() {
        List<String> perfIds = super.getPerfIds();

        // legacy simulators: fall back to the disk uids from the foundation summary
        if (perfIds.size() == 0 && perfContext.client.isSimLegacy() && perfContext.foundationSummary != null){
            return new ArrayList<>(perfContext.foundationSummary.getDiskUidToName().keySet());
        }
        return perfIds;
    }
}
