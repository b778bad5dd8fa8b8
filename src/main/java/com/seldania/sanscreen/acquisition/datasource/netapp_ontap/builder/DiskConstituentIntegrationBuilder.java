/*
 * Reuses DiskIntegrationBuilder through its varargs constructor for the "disk:constituent" object,
 * passing the same nineteen counter names, in the same order, that the plain "disk" builder
 * requests.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class DiskConstituentIntegrationBuilder extends DiskIntegrationBuilder {

    public DiskConstituentIntegrationBuilder(PerfContext perfContext, int workerNum) {
        super(perfContext, "disk:constituent", workerNum, "node_name", "node_uuid", "raid_name", "base_for_disk_busy", "disk_busy",
                "raid_type", "raid_group", "cp_reads", "user_reads", "user_writes", "io_pending", "io_queued", "total_transfers",
                "user_read_chain", "user_write_chain", "cp_read_chain", "user_read_latency", "user_write_latency", "cp_read_latency"
        );
    }
}
