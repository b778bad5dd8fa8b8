/*
 * Reads the fcp-adapter-get-iter listing and turns each adapter record into a ZapiFcpAdapter on
 * the cluster held in the performance context. The constructor fixes the request and the fields to
 * fetch. update builds one adapter from the values getVal returns for the current record and hands
 * it to the cluster's adapter collection.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiFcpAdapter;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class FcpPortStateIntegrationBuilder extends FcpAdapterBuilder {
  public static final String DATA_LINK_RATE = "data-link-rate";
  public static final String FABRIC_NAME = "fabric-name";
  public static final String FIRMWARE_REV = "firmware-rev";
  public static final String HARDWARE_REV = "hardware-rev";
  public static final String INFO_NAME = "info-name";
  public static final String MAX_SPEED = "max-speed";
  public static final String PORT_ADDRESS = "port-address";
  public static final String SWITCH_PORT = "switch-port";

  
  
  /***************
   * CONSTRUCTOR *
   ***************/

  public FcpPortStateIntegrationBuilder(PerfContext perfContext) {
    // The request pages through fcp-adapter-get-iter using the client's iterator record limit and
    // asks only for the listed fields of fcp-config-adapter-info. Every key that update reads with
    // getVal is in this list, so a field added to update must also be added here to be requested.
    super(perfContext.cluster, perfContext.client, RequestBuilder.requestBuilder("fcp-adapter-get-iter", perfContext.client.getIteratorMaxRecords())
            .desiredAttrs("fcp-config-adapter-info", "adapter", DATA_LINK_RATE, FABRIC_NAME, FIRMWARE_REV, HARDWARE_REV,
                          INFO_NAME, MAX_SPEED, "node", "node-name", PORT_ADDRESS,
                          "port-name", "speed",
                          "state",
                          SWITCH_PORT
            ));
  }
  
  
  
  /*************
   * UPDATE FN *
   *************/

  /** {@inheritDoc} */
  @Override
  void update() {
    // Asks the parent cluster for a new adapter object and fills it only from the current record's
    // values.
    ZapiFcpAdapter fcpAdapter = parent.newFcpAdapter();

    fcpAdapter.setAdapterName(getVal("adapter"));
    // Data link rate, maximum speed and port address are parsed to longs through ParseUtils, while
    // speed, like the name and WWN fields, stays the raw string.
    fcpAdapter.setDataLinkRate(ParseUtils.parseLong(getVal(DATA_LINK_RATE)));
    fcpAdapter.setFabricName(getVal(FABRIC_NAME));
    fcpAdapter.setFirmwareRev(getVal(FIRMWARE_REV));
    fcpAdapter.setHardwareRev(getVal(HARDWARE_REV));
    fcpAdapter.setInfoName(getVal(INFO_NAME));
    fcpAdapter.setMaxSpeed(ParseUtils.parseLong(getVal(MAX_SPEED)));
    fcpAdapter.setNode(getVal("node"));
    fcpAdapter.setNodeWwn(getVal("node-name"));
    fcpAdapter.setPortAddress(ParseUtils.parseLong(getVal(PORT_ADDRESS)));
    fcpAdapter.setPortWwn(getVal("port-name"));
    fcpAdapter.setSpeed(getVal("speed"));
    fcpAdapter.setState(getVal("state"));
    fcpAdapter.setSwitchPort(getVal(SWITCH_PORT));

    // The adapter is added through addUnique only after every field is set.
    parent.getFcpAdapters().addUnique(fcpAdapter);
  }

}
