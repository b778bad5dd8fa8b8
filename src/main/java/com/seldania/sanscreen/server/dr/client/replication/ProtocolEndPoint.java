/*
 * Describes one protocol end point of a pipe, its storage and its ports, as shown to the client.
 * The inventory constructor first works out where the end point is configured from the chosen
 * side's three WWN sets. It then resolves the end point and its storage in the inventory, builds
 * the port array with initPorts, and finally calls initValid, which needs that array to exist. The
 * end point is valid only when it and every one of its ports are configured on both sides.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipePortWwn;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dr.Replica.ConfiguredPipe;
import com.seldania.sanscreen.server.dr.Replica.ReplicaException;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ProtocolEndPoint implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String storageAlias;
  private String storageIp;
  private NetworkPipePort[] networkPipePorts;

  private ConfiguredIn configuredIn;

  private boolean valid;

  /**
   * Uses the single storage string as both alias and IP; networkPipePorts must be non-null because
   * initValid iterates it.
   */
  public ProtocolEndPoint(String name, String storage, NetworkPipePort[] networkPipePorts,
      ConfiguredIn configuredIn) {
    this.name = name;
    this.storageAlias = storage;
    this.storageIp = storage;
    this.networkPipePorts = networkPipePorts;
    this.configuredIn = configuredIn;
    initValid();
  }

  /**
   * Starts from the end point's own configuredIn and drops to false at the first port that is not
   * BOTH; with no ports the result is just the end point's own state.
   */
  private void initValid() {
    valid = ConfiguredIn.BOTH.equals(configuredIn);
    for (NetworkPipePort port : networkPipePorts) {
      if (!port.isValid()) {
        valid = false;
        break;
      }
    }
  }

  public ProtocolEndPoint(Inventory inventory, ConfiguredPipe configuredPipe, boolean source)
      throws ReplicaException {
    Long dataObjectId;
    ConfiguredIn pepConfiguredIn = ConfiguredIn.BOTH;
    if (source) {
      dataObjectId = configuredPipe.getSourcePepObjId(inventory);
      Set<String> wwnInBoth = configuredPipe.getSourceWwns(3);
      Set<String> wwnInSource = configuredPipe.getSourceWwns(1);
      Set<String> wwnInTarget = configuredPipe.getSourceWwns(2);
      // Stays BOTH unless the both-set is empty and one side set is empty too: source {}, target
      // {w1} gives REMOTE; source {w1}, target {} gives LOCAL; all three empty gives REMOTE.
      if (wwnInBoth.size() == 0) {
        if (wwnInSource.size() == 0 || wwnInTarget.size() == 0) {
          pepConfiguredIn = (wwnInSource.size() == 0 ? ConfiguredIn.REMOTE : ConfiguredIn.LOCAL);
        }
      }
    } else {
      dataObjectId = configuredPipe.getTargetPepObjId(inventory);
      Set<String> wwnInBoth = configuredPipe.getTargetWwns(3);
      Set<String> wwnInSource = configuredPipe.getTargetWwns(1);
      Set<String> wwnInTarget = configuredPipe.getTargetWwns(2);
      // Same rule as the source branch, applied to the target-side sets.
      if (wwnInBoth.size() == 0) {
        if (wwnInSource.size() == 0 || wwnInTarget.size() == 0) {
          pepConfiguredIn = (wwnInSource.size() == 0 ? ConfiguredIn.REMOTE : ConfiguredIn.LOCAL);
        }
      }
    }
    com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint pep = inventory.findPep(dataObjectId);
    this.name = pep.getName();
    Device storage = inventory.findDeviceByIp(pep.getStorageIp());
    // Falls back to the raw IP as the alias when no device with that IP is in the inventory.
    this.storageAlias = (storage != null ? storage.getAlias() : pep.getStorageIp());
    this.storageIp = pep.getStorageIp();
    this.configuredIn = pepConfiguredIn;
    initPorts(inventory, configuredPipe, source);
    initValid();
  }

  private void initPorts(Inventory inventory, ConfiguredPipe configuredPipe, boolean source) {
    Set<String> wwnInBoth;
    Set<String> wwnInSource;
    Set<String> wwnInTarget;
    if (source) {
      wwnInBoth = configuredPipe.getSourceWwns(3);
      wwnInSource = configuredPipe.getSourceWwns(1);
      wwnInTarget = configuredPipe.getSourceWwns(2);
    } else {
      wwnInBoth = configuredPipe.getTargetWwns(3);
      wwnInSource = configuredPipe.getTargetWwns(1);
      wwnInTarget = configuredPipe.getTargetWwns(2);
    }
    List<NetworkPipePort> pipePortList = new LinkedList<NetworkPipePort>();

    // Ports are ordered by set: both-side WWNs first, then local-only, then remote-only, each
    // tagged accordingly.
    addNetworkPipePorts(inventory, wwnInBoth, ConfiguredIn.BOTH, pipePortList);
    addNetworkPipePorts(inventory, wwnInSource, ConfiguredIn.LOCAL, pipePortList);
    addNetworkPipePorts(inventory, wwnInTarget, ConfiguredIn.REMOTE, pipePortList);

    networkPipePorts = new NetworkPipePort[pipePortList.size()];
    pipePortList.toArray(networkPipePorts);
  }

  private void addNetworkPipePorts(Inventory inventory, Set<String> portWwnSet,
      ConfiguredIn configuredIn, List<NetworkPipePort> pipePortList) {
    for (Iterator<String> iterator = portWwnSet.iterator(); iterator.hasNext();) {
      String portWwn = iterator.next();
      // An empty WWN becomes the any-port placeholder with empty-string fields, which
      // NetworkPipePort.isAnyPort detects.
      if (portWwn.length() == 0) {
        pipePortList.add(new NetworkPipePort(NetworkPipePortWwn.ANY_PORT_NAME, "", "", "", "", "", "", configuredIn));
      } else {
        Port port = inventory.findPortByWwn(portWwn);
        // A WWN not found in the inventory keeps only the WWN and configuredIn; every other field
        // stays null.
        if (port == null) {
          pipePortList.add(new NetworkPipePort(null, null, null, null, null, portWwn, null,
              configuredIn));
        } else {
          // Follows the link to the connected port and its device; the fabric is the root of the
          // connected port's logical device, kept only when its type is FABRIC.
          Port connectedPort = inventory.findPort(port.getConnectedPortId());
          Device connectedDevice =
              connectedPort != null ? inventory.findDevice(connectedPort.getDeviceId()) : null;

          Device logicalDevice =
              connectedPort != null ? inventory.findDevice(connectedPort.getLogicalDeviceId()) : null;
          Device fabric = logicalDevice != null ? inventory.findDevice(logicalDevice.getRootId()) : null;
          // The connected port's name falls back to its WWN when it has none; the node WWN comes
          // from the device that owns the port itself.
          pipePortList.add(new NetworkPipePort(port.getName(), 
              connectedDevice != null ? connectedDevice.getObjectType().getName() : null,
              connectedDevice != null ? connectedDevice.getAlias() : null,
              connectedPort != null ? (connectedPort.getName()!=null ? connectedPort.getName() : connectedPort.getWwn()) : null,
              (fabric != null && ObjectType.FABRIC.equals(fabric.getObjectType())) ? fabric.getAlias() : null,
                  portWwn, inventory.findDevice(port.getDeviceId()).getWwn(), configuredIn));
        }
      }
    }
  }

  public String getName() {
    return name;
  }

  public String getStorageAlias() {
    return storageAlias;
  }

  public String getStorageIp() {
    return storageIp;
  }

  public NetworkPipePort[] getPorts() {
    return networkPipePorts;
  }

  public ConfiguredIn getConfiguredIn() {
    return configuredIn;
  }

  public boolean isValid() {
    return valid;
  }

}
