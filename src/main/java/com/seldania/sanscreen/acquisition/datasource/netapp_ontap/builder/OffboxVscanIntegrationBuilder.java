/*
 * Sets up a metrics iteration over the offbox_vscan object by passing the shared PerfContext, that
 * object name and a fixed list of eight counter names to IntegrationMetricsIterBase.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Builder for offbox_vscan.
 */
public class OffboxVscanIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String CONNECTIONS_ACTIVE                     = "connections_active";
    public static final String DISPATCH_LATENCY                       = "dispatch_latency";
    /**
     * Sits in the requested list directly after DISPATCH_LATENCY, so both counters of the pair are
     * fetched in the same request.
     */
    public static final String DISPATCH_LATENCY_BASE                  = "dispatch_latency_base";
    public static final String NODE_NAME                              = "node_name";
    public static final String SCAN_LATENCY                           = "scan_latency";
    /**
     * Pairs with SCAN_LATENCY the same way DISPATCH_LATENCY_BASE pairs with DISPATCH_LATENCY.
     */
    public static final String SCAN_LATENCY_BASE                      = "scan_latency_base";
    public static final String SCAN_NOTI_RECEIVED_RATE                = "scan_noti_received_rate";
    public static final String SCAN_REQUEST_DISPATCHED_RATE           = "scan_request_dispatched_rate";

    /**
     * The context goes straight to the base class, and this class keeps no field of its own.
     */
    public OffboxVscanIntegrationBuilder(PerfContext perfContext) {
        // Each latency counter is requested together with its _base counter. Keep the pairs
        // together when editing this list.
        super(perfContext, "offbox_vscan", new String[]{
                CONNECTIONS_ACTIVE,
                DISPATCH_LATENCY,
                DISPATCH_LATENCY_BASE,
                NODE_NAME,
                SCAN_LATENCY,
                SCAN_LATENCY_BASE,
                SCAN_NOTI_RECEIVED_RATE,
                SCAN_REQUEST_DISPATCHED_RATE});
    }
}
