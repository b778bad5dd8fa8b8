/*
 * Identifies a volume clone by its vserver and volume names and carries an estimated split figure.
 * checkIntegrity requires both names, and getKey1 joins them as vserver.volume, for example
 * "vs1.clone1".
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ZapiVolumeClone extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

  @NodeAttribute
  private String vServer;
  @NodeAttribute
  private String volume;
  @NodeAttribute
  private Long cloneSplitEst;

  ZapiVolumeClone(ZapiCluster parent) {
  super(ZapiVolumeClone.class.getSimpleName(), parent);
  }

  @Override
  public void checkIntegrity() throws IntegrityException {
    checkDefined(vServer, "vserver");
    checkDefined(volume, "volume");
  }

  @Override
  public String getKey1() {
    return getKey(this, vServer, volume);
  }

  @Override
  public String toString() {
    return getKey1();
  }

  /**
   * The vserver can be assigned only once, but volume keeps the plain Lombok setter, so only this
   * half of the key is guarded.
   */
  public void setVServer(String vServer) {
    checkKeyAssign("vserver", this.vServer, vServer);
    this.vServer = vServer;
  }
}
