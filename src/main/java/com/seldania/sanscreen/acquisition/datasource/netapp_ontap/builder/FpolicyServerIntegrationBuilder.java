/*
 * Declares the fpolicy_server performance object for integration metrics. The base class is given
 * six counters: maximum request latency, outstanding requests, request latency with its base, and
 * the sent request and received response rates.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FpolicyServerIntegrationBuilder  extends IntegrationMetricsIterBase {
  public static final String REQUEST_SENT_RATE = "request_sent_rate";
  public static final String RESPONSE_RECEIVED_RATE = "response_received_rate";
  public static final String REQUEST_LATENCY_BASE = "request_latency_base";
  public static final String REQUEST_LATENCY = "request_latency";
  public static final String OUTSTANDING_REQUESTS = "outstanding_requests";
  public static final String MAX_REQUEST_LATENCY = "max_request_latency";
  
  /***************
   * CONSTRUCTOR *
   ***************/

  public FpolicyServerIntegrationBuilder(PerfContext perfContext){
    // The latency counter and its base counter are both in this one list, so both come from the
    // same query.
    super(perfContext, "fpolicy_server",
            MAX_REQUEST_LATENCY,
            OUTSTANDING_REQUESTS,
            REQUEST_LATENCY,
            REQUEST_LATENCY_BASE,
            REQUEST_SENT_RATE,
            RESPONSE_RECEIVED_RATE);
  }

}
