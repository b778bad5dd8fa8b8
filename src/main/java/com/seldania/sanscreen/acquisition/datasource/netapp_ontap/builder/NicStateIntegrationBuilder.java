/*
 * Builds a "net-port-get-iter" request limited to eleven "net-port-info" attributes and hands it,
 * with the cluster and client from PerfContext, to NetPortBuilder. update reads those attributes
 * back by the same names into a new ZapiNetPort and appends it to the parent's port list.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNetPort;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class NicStateIntegrationBuilder extends NetPortBuilder {

  public static final String HEALTH_STATUS = "health-status";
  public static final String IP_SPACE = "ipspace";
  public static final String IS_ADMINISTRATIVE_UP = "is-administrative-up";
  public static final String LINK_STATUS = "link-status";
  public static final String MAC_ADDRESS = "mac-address";
  public static final String MTU = "mtu";
  public static final String ROLE = "role";


  public NicStateIntegrationBuilder(PerfContext perfContext) {
    // The eleven attribute names requested here are the keys update reads with getVal; a setter
    // added to update needs its attribute added to this list too.
    super(
        perfContext.cluster,perfContext.client,
        RequestBuilder
          .requestBuilder("net-port-get-iter", Integer.valueOf(perfContext.client.getIteratorMaxRecords()))
          .desiredAttrs("net-port-info",
              HEALTH_STATUS, IP_SPACE, IS_ADMINISTRATIVE_UP, LINK_STATUS, MAC_ADDRESS, MTU,
              "node",
              "operational-speed", "operational-duplex",
              "port",
              ROLE));
  }

  @Override
  void update() {
    ZapiNetPort np = parent.newNetPort();
    np.setHealthStatus(getVal(HEALTH_STATUS));
    np.setIpSpace(getVal(IP_SPACE));
    np.setLinkStatus(getVal(LINK_STATUS));
    np.setMacAddress(getVal(MAC_ADDRESS));
    np.setMtu(getVal(MTU));
    np.setNode(getVal("node"));
    np.setOperSpeed(getVal("operational-speed"));
    np.setOperDuplex(getVal("operational-duplex"));
    np.setPort(getVal("port"));
    np.setRole(getVal(ROLE));
    // Only is-administrative-up is converted, through ParseUtils.parseBoolean; every other value
    // goes to its setter exactly as getVal returns it.
    np.setAdminUp(ParseUtils.parseBoolean(getVal(IS_ADMINISTRATIVE_UP)));
    // Each call appends a new object without looking for an existing entry, so two calls for one
    // port yield two entries.
    parent.getNetPorts().add(np);
  }

}
