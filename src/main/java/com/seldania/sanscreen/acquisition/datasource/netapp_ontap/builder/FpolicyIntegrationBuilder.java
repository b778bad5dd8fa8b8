/*
 * Declares the fpolicy performance object for integration metrics. The base class is given six
 * counters: maximum request latency, outstanding requests, request latency with its base, and the
 * dispatched and received request rates.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FpolicyIntegrationBuilder  extends IntegrationMetricsIterBase {
  public static final String REQUESTS_DISPATCHED_RATE = "requests_dispatched_rate";
  public static final String REQUESTS_RECEIVED_RATE = "requests_received_rate";
  public static final String REQUEST_LATENCY_BASE = "request_latency_base";
  public static final String REQUEST_LATENCY = "request_latency";
  public static final String OUTSTANDING_REQUESTS = "outstanding_requests";
  public static final String MAX_REQUEST_LATENCY = "max_request_latency";
  
  public FpolicyIntegrationBuilder(PerfContext perfContext){
    // Unlike the fcvi and hostadapter builders, this one lists no node name or node uuid fields.
    super(perfContext, "fpolicy",
            MAX_REQUEST_LATENCY,
            OUTSTANDING_REQUESTS,
            REQUEST_LATENCY,
            REQUEST_LATENCY_BASE,
            REQUESTS_DISPATCHED_RATE,
            REQUESTS_RECEIVED_RATE);
  }

}
