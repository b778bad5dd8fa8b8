/*
 * Hands MetricsIterBase the type string "nfsv4_1:node" and five names, including "nfsv4_1_ops",
 * which Nfsv41NodeIntegrationBuilder omits.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Nfsv41NodeMetricsBuilder extends MetricsIterBase {
    public static final String READ_AVG_LATENCY = "read_avg_latency";
    public static final String READ_TOTAL = "read_total";
    public static final String WRITE_AVG_LATENCY = "write_avg_latency";
    public static final String WRITE_TOTAL = "write_total";
    public static final String NFSV4_1_OPS = "nfsv4_1_ops";

    /**
     * The constructor is package-private, and its array order differs from the declaration order,
     * putting NFSV4_1_OPS at index 2.
     */
    Nfsv41NodeMetricsBuilder(PerfContext perfContext) {
        super(perfContext,
                "nfsv4_1:node",
                new String[]{
                        READ_AVG_LATENCY,
                        WRITE_AVG_LATENCY,
                        NFSV4_1_OPS,
                        READ_TOTAL,
                        WRITE_TOTAL});
    }
}
