/*
 * Requests seven "nfsv3:node" counters through MetricsIterBase: read and write average latency and
 * totals, plus combined, read and write operation counts. All seven also appear in
 * Nfsv3NodeIntegrationBuilder's longer list.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Represents a Node nfsv3 Metrics object.
 */
public class Nfsv3NodeMetricsBuilder extends MetricsIterBase {

    public static final String READ_AVG_LATENCY = "read_avg_latency";

    public static final String READ_TOTAL = "read_total";

    public static final String WRITE_AVG_LATENCY = "write_avg_latency";

    public static final String WRITE_TOTAL = "write_total";

    public static final String NFSV3_OPS = "nfsv3_ops";

    public static final String NFSV3_READ_OPS = "nfsv3_read_ops";

    public static final String NFSV3_WRITE_OPS = "nfsv3_write_ops";

    /**
     * The array follows declaration order. Unlike the node integration builder, this goes through
     * MetricsIterBase rather than IntegrationMetricsIterBase.
     */
    Nfsv3NodeMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "nfsv3:node",
                new String[] { READ_AVG_LATENCY, READ_TOTAL, WRITE_AVG_LATENCY, WRITE_TOTAL, NFSV3_OPS, NFSV3_READ_OPS,
                        NFSV3_WRITE_OPS });
    }

}
