/*
 * Configures an IntegrationMetricsIterBase for the "policy_group" object. It asks for node name
 * and uuid alongside latency, a latency histogram, and read, write, other and total ops, data and
 * latency. The public constants give other code the same counter names to look values up by.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class PolicyGroupIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String LATENCY = "latency";
    public static final String LATENCY_HIST = "latency_hist";
    public static final String READ_OPS = "read_ops";
    public static final String WRITE_OPS = "write_ops";
    public static final String OTHER_OPS = "other_ops";
    public static final String TOTAL_OPS = "total_ops";
    public static final String READ_DATA = "read_data";
    public static final String WRITE_DATA = "write_data";
    public static final String OTHER_DATA = "other_data";
    public static final String TOTAL_DATA = "total_data";
    public static final String READ_LATENCY = "read_latency";
    public static final String WRITE_LATENCY = "write_latency";
    public static final String OTHER_LATENCY = "other_latency";

    public PolicyGroupIntegrationBuilder(PerfContext perfContext) {
        // The two node keys are passed ahead of the counter constants in one array. The array
        // holds every name this builder requests for the object.
        super(perfContext, "policy_group", new String[] {
                "node_name", "node_uuid",
                LATENCY, LATENCY_HIST,
                READ_OPS, WRITE_OPS, OTHER_OPS, TOTAL_OPS,
                READ_DATA, WRITE_DATA, OTHER_DATA, TOTAL_DATA,
                READ_LATENCY, WRITE_LATENCY, OTHER_LATENCY
        });
    }
}
