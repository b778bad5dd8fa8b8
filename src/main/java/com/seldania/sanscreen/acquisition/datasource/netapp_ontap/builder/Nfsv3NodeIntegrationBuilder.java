/*
 * Configures IntegrationMetricsIterBase to collect counters of the "nfsv3:node" performance
 * object. The constructor passes the PerfContext, that object name and an array of 51 counter
 * names, and the base class performs the collection. The names and their order match
 * Nfsv3IntegrationBuilder exactly; only the object string differs. Because the class adds no
 * behaviour, the array alone decides which counters are asked for, and a constant not placed in it
 * is never passed on.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Nfsv3NodeIntegrationBuilder extends IntegrationMetricsIterBase {

    /**
     * Combined, read and write operation counts, followed by the matching three throughput values.
     */
    public static final String NFSV3_OPS = "nfsv3_ops";

    public static final String NFSV3_READ_OPS = "nfsv3_read_ops";

    public static final String NFSV3_WRITE_OPS = "nfsv3_write_ops";

    public static final String NFSV3_THROUGHPUT = "nfsv3_throughput";

    public static final String NFSV3_READ_THROUGHPUT = "nfsv3_read_throughput";

    public static final String NFSV3_WRITE_THROUGHPUT = "nfsv3_write_throughput";

    /**
     * Read and write average latencies. The later per-operation group leaves out read and write,
     * so these two stand in for them.
     */
    public static final String READ_AVG_LATENCY = "read_avg_latency";

    public static final String WRITE_AVG_LATENCY = "write_avg_latency";

    /**
     * Latency counter with no operation qualifier.
     */
    public static final String LATENCY = "latency";

    /**
     * Per-operation totals, 22 names from access through write, including read_total and
     * write_total.
     */
    public static final String ACCESS_TOTAL = "access_total";

    public static final String COMMIT_TOTAL = "commit_total";

    public static final String CREATE_TOTAL = "create_total";

    public static final String FSINFO_TOTAL = "fsinfo_total";

    public static final String FSSTAT_TOTAL = "fsstat_total";

    public static final String GETATTR_TOTAL = "getattr_total";

    public static final String LINK_TOTAL = "link_total";

    public static final String LOOKUP_TOTAL = "lookup_total";

    public static final String MKDIR_TOTAL = "mkdir_total";

    public static final String MKNOD_TOTAL = "mknod_total";

    public static final String NULL_TOTAL = "null_total";

    public static final String PATHCONF_TOTAL = "pathconf_total";

    public static final String READ_SYMLINK_TOTAL = "read_symlink_total";

    public static final String READ_TOTAL = "read_total";

    public static final String READDIR_TOTAL = "readdir_total";

    public static final String READDIRPLUS_TOTAL = "readdirplus_total";

    public static final String REMOVE_TOTAL = "remove_total";

    public static final String RENAME_TOTAL = "rename_total";

    public static final String RMDIR_TOTAL = "rmdir_total";

    public static final String SETATTR_TOTAL = "setattr_total";

    public static final String SYMLINK_TOTAL = "symlink_total";

    public static final String WRITE_TOTAL = "write_total";

    /**
     * Per-operation average latencies, 20 names. Together with the two averages above, they cover
     * the same operations as the totals.
     */
    public static final String ACCESS_AVG_LATENCY = "access_avg_latency";

    public static final String COMMIT_AVG_LATENCY = "commit_avg_latency";

    public static final String CREATE_AVG_LATENCY = "create_avg_latency";

    public static final String FSINFO_AVG_LATENCY = "fsinfo_avg_latency";

    public static final String FSSTAT_AVG_LATENCY = "fsstat_avg_latency";

    public static final String GETATTR_AVG_LATENCY = "getattr_avg_latency";

    public static final String LINK_AVG_LATENCY = "link_avg_latency";

    public static final String LOOKUP_AVG_LATENCY = "lookup_avg_latency";

    public static final String MKDIR_AVG_LATENCY = "mkdir_avg_latency";

    public static final String MKNOD_AVG_LATENCY = "mknod_avg_latency";

    public static final String NULL_AVG_LATENCY = "null_avg_latency";

    public static final String PATHCONF_AVG_LATENCY = "pathconf_avg_latency";

    public static final String READ_SYMLINK_AVG_LATENCY = "read_symlink_avg_latency";

    public static final String READDIR_AVG_LATENCY = "readdir_avg_latency";

    public static final String READDIRPLUS_AVG_LATENCY = "readdirplus_avg_latency";

    public static final String REMOVE_AVG_LATENCY = "remove_avg_latency";

    public static final String RENAME_AVG_LATENCY = "rename_avg_latency";

    public static final String RMDIR_AVG_LATENCY = "rmdir_avg_latency";

    public static final String SETATTR_AVG_LATENCY = "setattr_avg_latency";

    public static final String SYMLINK_AVG_LATENCY = "symlink_avg_latency";

    /**
     * The constants appear in declaration order and none repeats: 6 rate and throughput counters,
     * 3 latencies, 22 totals and 20 averages, making 51. Any counter added here should also be
     * added to the array, or it never reaches the base class. The list matches
     * Nfsv3IntegrationBuilder entry for entry, so a change here may need the same change there.
     */
    public Nfsv3NodeIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "nfsv3:node",
                new String[] { NFSV3_OPS, NFSV3_READ_OPS, NFSV3_WRITE_OPS, NFSV3_THROUGHPUT, NFSV3_READ_THROUGHPUT,
                        NFSV3_WRITE_THROUGHPUT, READ_AVG_LATENCY, WRITE_AVG_LATENCY, LATENCY,
                        ACCESS_TOTAL, COMMIT_TOTAL, CREATE_TOTAL, FSINFO_TOTAL, FSSTAT_TOTAL, GETATTR_TOTAL, LINK_TOTAL,
                        LOOKUP_TOTAL, MKDIR_TOTAL, MKNOD_TOTAL, NULL_TOTAL, PATHCONF_TOTAL, READ_SYMLINK_TOTAL,
                        READ_TOTAL, READDIR_TOTAL, READDIRPLUS_TOTAL, REMOVE_TOTAL, RENAME_TOTAL, RMDIR_TOTAL,
                        SETATTR_TOTAL, SYMLINK_TOTAL, WRITE_TOTAL, ACCESS_AVG_LATENCY, COMMIT_AVG_LATENCY,
                        CREATE_AVG_LATENCY, FSINFO_AVG_LATENCY, FSSTAT_AVG_LATENCY, GETATTR_AVG_LATENCY,
                        LINK_AVG_LATENCY, LOOKUP_AVG_LATENCY, MKDIR_AVG_LATENCY, MKNOD_AVG_LATENCY,
                        NULL_AVG_LATENCY, PATHCONF_AVG_LATENCY, READ_SYMLINK_AVG_LATENCY, READDIR_AVG_LATENCY,
                        READDIRPLUS_AVG_LATENCY, REMOVE_AVG_LATENCY, RENAME_AVG_LATENCY,
                        RMDIR_AVG_LATENCY, SETATTR_AVG_LATENCY, SYMLINK_AVG_LATENCY });
    }

}
