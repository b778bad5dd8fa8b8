/*
 * Collects received and transmitted byte counters for the nic_common table through
 * MetricsIterBase, running as worker 0.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class NetPortMetricsBuilder extends MetricsIterBase {
    static final String NET_PORT_METRICS_BUILDER = "NetPortMetricsBuilder";

    public static final String RX_BYTES = "rx_bytes";
    public static final String TX_BYTES = "tx_bytes";

    public NetPortMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "nic_common", RX_BYTES, TX_BYTES);
    }
}
