/*
 * Requests 17 counters for the "nic_common" object through IntegrationMetricsIterBase: node_name
 * and node_uuid first, then the 15 constants declared here.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class NicCommonIntegrationBuilder extends IntegrationMetricsIterBase {

  public static final String LINK_CURRENT_STATE = "link_current_state";
  public static final String LINK_DUPLEX = "link_duplex";
  public static final String LINK_SPEED = "link_speed";
  public static final String LINK_UP_TO_DOWNS = "link_up_to_downs";
  public static final String NIC_TYPE = "nic_type";
  public static final String RX_BYTES = "rx_bytes";
  public static final String RX_DISCARDS = "rx_discards";
  public static final String RX_ERRORS = "rx_errors";
  public static final String RX_FRAMES = "rx_frames";
  public static final String TOTAL_BYTES = "total_bytes";
  public static final String TOTAL_ERRORS = "total_errors";
  public static final String TX_BYTES = "tx_bytes";
  public static final String TX_DISCARDS = "tx_discards";
  public static final String TX_ERRORS = "tx_errors";
  public static final String TX_FRAMES = "tx_frames";


  public NicCommonIntegrationBuilder(PerfContext perfContext) {
    // "node_name" and "node_uuid" are written as literals with no constants, so other code cannot
    // refer to them through this class; they sit at positions 0 and 1, and the 15 constants follow
    // at 2 to 16 in declaration order.
    super(perfContext, "nic_common",
        new String[]{
          "node_name", "node_uuid", LINK_CURRENT_STATE, LINK_DUPLEX, LINK_SPEED, LINK_UP_TO_DOWNS, NIC_TYPE, RX_BYTES,
          RX_DISCARDS, RX_ERRORS, RX_FRAMES,
          TOTAL_BYTES, TOTAL_ERRORS,
          TX_BYTES, TX_DISCARDS, TX_ERRORS, TX_FRAMES
        });
  }
}
