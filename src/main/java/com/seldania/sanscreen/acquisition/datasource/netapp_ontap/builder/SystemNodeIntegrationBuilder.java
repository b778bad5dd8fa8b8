/*
 * Requests node-level counters of the system:node perf object through IntegrationMetricsIterBase.
 * It only fixes the object name and the counter array, and overrides nothing.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class SystemNodeIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_NAME = "node_name";
    public static final String NODE_UUID = "node_uuid";
    /**
     * Counter names as spelled in the perf object. The constructor lists them in this order: CPU
     * and uptime, protocol ops, disk, HDD and SSD data, network and FC data, then the totals.
     */
    public static final String AVG_PROCESSOR_BUSY = "avg_processor_busy";
    public static final String CPU_ELAPSED_TIME = "cpu_elapsed_time";
    public static final String CPU_ELAPSED_TIME1 = "cpu_elapsed_time1";
    public static final String UPTIME = "uptime";
    public static final String CIFS_OPS = "cifs_ops";
    public static final String NFS_OPS = "nfs_ops";
    public static final String ISCSI_OPS = "iscsi_ops";
    public static final String FCP_OPS = "fcp_ops";
    public static final String DISK_DATA_READ = "disk_data_read";
    public static final String DISK_DATA_WRITTEN = "disk_data_written";
    public static final String HDD_DATA_READ = "hdd_data_read";
    public static final String HDD_DATA_WRITTEN = "hdd_data_written";
    public static final String SSD_DATA_READ = "ssd_data_read";
    public static final String SSD_DATA_WRITTEN = "ssd_data_written";
    public static final String NET_DATA_RECV = "net_data_recv";
    public static final String NET_DATA_SENT = "net_data_sent";
    public static final String FCP_DATA_RECV = "fcp_data_recv";
    public static final String FCP_DATA_SENT = "fcp_data_sent";
    public static final String TOTAL_DATA = "total_data";
    public static final String TOTAL_LATENCY = "total_latency";
    public static final String TOTAL_OPS = "total_ops";

    public SystemNodeIntegrationBuilder(PerfContext perfContext) {
        // Twenty-one counters are passed here. Adding a counter means declaring its constant and
        // also listing it in this array, since the array is what the base class receives.
        super(perfContext, "system:node", new String[]{AVG_PROCESSOR_BUSY, CPU_ELAPSED_TIME,CPU_ELAPSED_TIME1,
        UPTIME,
        CIFS_OPS, NFS_OPS, ISCSI_OPS, FCP_OPS,
                DISK_DATA_READ, DISK_DATA_WRITTEN,
                HDD_DATA_READ, HDD_DATA_WRITTEN,
                SSD_DATA_READ, SSD_DATA_WRITTEN,
                NET_DATA_RECV, NET_DATA_SENT,
                FCP_DATA_RECV, FCP_DATA_SENT,
                TOTAL_DATA, TOTAL_LATENCY, TOTAL_OPS
        });
    }

}
