/*
 * Gathers only the received and sent data counters of the "lif" performance object through
 * MetricsIterBase.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class LifMetricsBuilder extends MetricsIterBase {

    public static final String RECV_DATA = "recv_data";
    public static final String SENT_DATA = "sent_data";

    LifMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "lif", RECV_DATA, SENT_DATA);
    }
}
