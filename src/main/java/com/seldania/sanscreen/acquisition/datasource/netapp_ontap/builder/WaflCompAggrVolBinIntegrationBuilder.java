/*
 * Registers the wafl_comp_aggr_vol_bin object with the integration metrics base, with identifier
 * columns ahead of the three cloud bin counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Metrics builder for wafl composite aggregate volume bin related performance.
 *
 * Metrics Source Table: wafl_comp_aggr_vol_bin
 */
public class WaflCompAggrVolBinIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_UUID = "node_uuid";
    public static final String COMP_AGGR_NAME = "comp_aggr_name";
    public static final String VOL_NAME = "vol_name";
    public static final String CLOUD_BIN_OPERATION = "cloud_bin_operation";
    public static final String CLOUD_BIN_OP_LATENCY_AVERAGE = "cloud_bin_op_latency_average";
    public static final String CLOUD_BIN_OP_SIZE = "cloud_bin_op_size";

    public WaflCompAggrVolBinIntegrationBuilder(PerfContext perfContext) {
        // Uses the same columns as the aggregate-level bin builder plus VOL_NAME and
        // "vserver_uuid", which is passed as a literal rather than a constant.
        super(perfContext, "wafl_comp_aggr_vol_bin", NODE_UUID, "vserver_uuid", COMP_AGGR_NAME, VOL_NAME,
                CLOUD_BIN_OPERATION, CLOUD_BIN_OP_LATENCY_AVERAGE, CLOUD_BIN_OP_SIZE);
    }

}
