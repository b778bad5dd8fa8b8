/*
 * Records a peering between a local vserver and a vserver on a peer cluster. checkIntegrity
 * requires all three names, and getKey1 joins them in the order peerCluster, peerVServer, vServer
 * with '.', for example "c2.vsB.vsA".
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ZapiVServerPeer extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

  @NodeAttribute
  private String peerCluster;

  @NodeAttribute
  private String peerVServer;

  @NodeAttribute
  private String vServer;

  ZapiVServerPeer(ZapiCluster parent) {
  super(ZapiVServerPeer.class.getSimpleName(), parent);
  }

  @Override
  public void checkIntegrity() throws IntegrityException {
    checkDefined(peerCluster, "peer cluster");
    checkDefined(peerVServer, "peer vserver");
    checkDefined(vServer, "vserver");
  }

  @Override
  public String getKey1() {
    return getKey(this, peerCluster, peerVServer, vServer);
  }

  @Override
  public String toString() {
    return getKey1();
  }

  public String getvServer() {
    return vServer;
  }

  /**
   * This setter does not call checkKeyAssign, so vServer can be overwritten and the key changes
   * with it.
   */
  public void setvServer(String vServer) {
    this.vServer = vServer;
  }

}
