/*
 * Registers thirty-two per-protocol volume counters for the "volume:node" object with the shared
 * integration metrics base, which gets the context, object name and column list through the one
 * constructor. The constants form four protocol blocks (CIFS, NFS, iSCSI and FCP), each with the
 * same eight columns in the same order: read and write data, read, write and other ops, then read,
 * write and other latency. The class has no state or methods of its own, so everything after
 * construction is inherited.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Creates perf instances for volume node table
 */
public class VolumeNodeIntegrationBuilder extends IntegrationMetricsIterBase {
    /**
     * CIFS block. The NFS, iSCSI and FCP blocks repeat these eight suffixes, so a counter added
     * for one protocol leaves the blocks uneven unless the other three get it too.
     */
    public static final String CIFS_READ_DATA = "cifs_read_data";
    public static final String CIFS_WRITE_DATA = "cifs_write_data";
    public static final String CIFS_READ_OPS = "cifs_read_ops";
    public static final String CIFS_WRITE_OPS = "cifs_write_ops";
    public static final String CIFS_OTHER_OPS = "cifs_other_ops";
    public static final String CIFS_READ_LATENCY = "cifs_read_latency";
    public static final String CIFS_WRITE_LATENCY = "cifs_write_latency";
    public static final String CIFS_OTHER_LATENCY = "cifs_other_latency";
    public static final String NFS_READ_DATA = "nfs_read_data";
    public static final String NFS_WRITE_DATA = "nfs_write_data";
    public static final String NFS_READ_OPS = "nfs_read_ops";
    public static final String NFS_WRITE_OPS = "nfs_write_ops";
    public static final String NFS_OTHER_OPS = "nfs_other_ops";
    public static final String NFS_READ_LATENCY = "nfs_read_latency";
    public static final String NFS_WRITE_LATENCY = "nfs_write_latency";
    public static final String NFS_OTHER_LATENCY = "nfs_other_latency";
    public static final String ISCSI_READ_DATA = "iscsi_read_data";
    public static final String ISCSI_WRITE_DATA = "iscsi_write_data";
    public static final String ISCSI_READ_OPS = "iscsi_read_ops";
    public static final String ISCSI_WRITE_OPS = "iscsi_write_ops";
    public static final String ISCSI_OTHER_OPS = "iscsi_other_ops";
    public static final String ISCSI_READ_LATENCY = "iscsi_read_latency";
    public static final String ISCSI_WRITE_LATENCY = "iscsi_write_latency";
    public static final String ISCSI_OTHER_LATENCY = "iscsi_other_latency";
    public static final String FCP_READ_DATA = "fcp_read_data";
    public static final String FCP_WRITE_DATA = "fcp_write_data";
    public static final String FCP_READ_OPS = "fcp_read_ops";
    public static final String FCP_WRITE_OPS = "fcp_write_ops";
    public static final String FCP_OTHER_OPS = "fcp_other_ops";
    public static final String FCP_READ_LATENCY = "fcp_read_latency";
    public static final String FCP_WRITE_LATENCY = "fcp_write_latency";
    public static final String FCP_OTHER_LATENCY = "fcp_other_latency";

    /**
     * Takes no worker number, so it calls the base constructor form that takes only context,
     * object name and columns. Only counter columns are passed; unlike the plain volume
     * integration builder, it requests no vserver, node or aggregate identifier columns.
     */
    public VolumeNodeIntegrationBuilder(PerfContext perfContext) {
        // Columns are listed block by block in declaration order, and a constant left out of this
        // call is not passed to the base.
        super(perfContext, "volume:node", CIFS_READ_DATA, CIFS_WRITE_DATA, CIFS_READ_OPS, CIFS_WRITE_OPS,
                CIFS_OTHER_OPS, CIFS_READ_LATENCY, CIFS_WRITE_LATENCY, CIFS_OTHER_LATENCY, NFS_READ_DATA,
                NFS_WRITE_DATA, NFS_READ_OPS, NFS_WRITE_OPS, NFS_OTHER_OPS, NFS_READ_LATENCY, NFS_WRITE_LATENCY,
                NFS_OTHER_LATENCY, ISCSI_READ_DATA, ISCSI_WRITE_DATA, ISCSI_READ_OPS, ISCSI_WRITE_OPS,
                ISCSI_OTHER_OPS, ISCSI_READ_LATENCY, ISCSI_WRITE_LATENCY, ISCSI_OTHER_LATENCY, FCP_READ_DATA,
                FCP_WRITE_DATA, FCP_READ_OPS, FCP_WRITE_OPS, FCP_OTHER_OPS, FCP_READ_LATENCY, FCP_WRITE_LATENCY,
                FCP_OTHER_LATENCY);
    }
}
