/*
 * Describes one port of a protocol end point as shown to the client: its name, WWNs, fabric, what
 * it connects to, and where it is configured. ProtocolEndPoint uses isValid, which holds only for
 * ports configured on both sides, to decide its own validity.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import java.io.Serializable;

public class NetworkPipePort implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String connectedDeviceType;
  private String connectedDeviceAlias;
  private String connectedPortAlias;
  private String fabric;
  private String portWwn;
  private String nodeWwn;
  private ConfiguredIn configuredIn;

  public NetworkPipePort(String name, String connectedDeviceType, String connectedDeviceAlias,
      String connectedPortAlias, String fabric, String portWwn, String nodeWwn,
      ConfiguredIn configuredIn) {
    this.name = name;
    this.connectedDeviceType = connectedDeviceType;
    this.connectedDeviceAlias = connectedDeviceAlias;
    this.connectedPortAlias= connectedPortAlias;
    this.fabric = fabric;
    this.portWwn = portWwn;
    this.nodeWwn = nodeWwn;
    this.configuredIn = configuredIn;
  }

  /**
   * True for the placeholder built from an empty WWN; portWwn must be non-null or this throws
   * NullPointerException.
   */
  public boolean isAnyPort() {
    return portWwn.length() == 0;
  }

  public String getName() {
    return name;
  }

  public String getFabric() {
    return fabric;
  }

  public String getPortWwn() {
    return portWwn;
  }

  public String getNodeWwn() {
    return nodeWwn;
  }

  public ConfiguredIn getConfiguredIn() {
    return configuredIn;
  }

  /**
   * Only BOTH passes; LOCAL, REMOTE and null all fail.
   */
  public boolean isValid() {
    return ConfiguredIn.BOTH.equals(configuredIn);
  }
  
  public String getConnectedDeviceType() {
    return connectedDeviceType;
  }
  
  public String getConnectedDeviceAlias() {
    return connectedDeviceAlias;
  }

  public String getConnectedPortAlias() {
    return connectedPortAlias;
  }
}
