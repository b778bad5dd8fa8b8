package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Metrics builder for wafl composite aggregate bin related performance.
 * <pre>
 * Metrics Source Table: wafl_comp_aggr_bin
 *  </pre>
 */
public class WaflCompAggrBinIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String NODE_UUID = "node_uuid";
    public static final String COMP_AGGR_NAME = "comp_aggr_name";
    public static final String CLOUD_BIN_OPERATION = "cloud_bin_operation";
    public static final String CLOUD_BIN_OP_LATENCY_AVERAGE = "cloud_bin_op_latency_average";
    public static final String CLOUD_BIN_OP_SIZE = "cloud_bin_op_size";

    /**
     * Constructor for the {@code WaflCompAggrBinIntegrationBuilder} creating the wafl comp aggr bin instance and populating given values.
     * @param perfContext represent performance context for module execution
     */
    public WaflCompAggrBinIntegrationBuilder(PerfContext perfContext) {
        // Node uuid and composite aggregate name come first, then operation, latency and size. No
        // worker number is passed.
        super(perfContext, "wafl_comp_aggr_bin", NODE_UUID, COMP_AGGR_NAME, CLOUD_BIN_OPERATION, CLOUD_BIN_OP_LATENCY_AVERAGE, CLOUD_BIN_OP_SIZE);
    }
}
