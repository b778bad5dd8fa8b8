/*
 * Configures the integration metrics base with an object name, a worker number and a list of
 * counter names. The public constructor fixes the object to "disk" with nineteen counters. The
 * package-private varargs constructor lets subclasses such as the constituent builder supply both
 * the name and the counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class DiskIntegrationBuilder extends IntegrationMetricsIterBase {

    // counters
    public static final String RAID_NAME = "raid_name";
    public static final String DISK_BUSY = "disk_busy";
    public static final String BASE_FOR_DISK_BUSY = "base_for_disk_busy";
    public static final String RAID_TYPE = "raid_type";
    public static final String RAID_GROUP = "raid_group";
    public static final String CP_READS = "cp_reads";
    public static final String USER_READS = "user_reads";
    public static final String USER_WRITES = "user_writes";
    public static final String IO_PENDING = "io_pending";
    public static final String IO_QUEUED = "io_queued";
    public static final String TOTAL_TRANSFERS = "total_transfers";
    public static final String USER_READ_CHAIN = "user_read_chain";
    public static final String USER_WRITE_CHAIN = "user_write_chain";
    public static final String CP_READ_CHAIN = "cp_read_chain";
    public static final String USER_READ_LATENCY = "user_read_latency";
    public static final String USER_WRITE_LATENCY = "user_write_latency";
    public static final String CP_READ_LATENCY = "cp_read_latency";

    /**
     * The list is written as literals. node_name and node_uuid have no constants here, and
     * changing a constant above does not change what this constructor requests.
     */
    public DiskIntegrationBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, "disk", workerNum,
                new String[]{
                        "node_name", "node_uuid", "raid_name", "base_for_disk_busy", "disk_busy",
                        "raid_type", "raid_group", "cp_reads", "user_reads", "user_writes", "io_pending", "io_queued", "total_transfers",
                        "user_read_chain", "user_write_chain", "cp_read_chain", "user_read_latency", "user_write_latency", "cp_read_latency"
                });
    }

    /**
     * Passes any object name and counter list straight to the base.
     */
    DiskIntegrationBuilder(PerfContext perfContext, String objectName, int workerNum, String... counters) {
        super(perfContext, objectName, workerNum, counters);
    }
}
