/*
 * Carries the physical space used by one volume, keyed as vserver.volume, for example "vs1.vol1".
 * Each of the two key setters allows one assignment.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ZapiVolumeSpace extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

  @NodeAttribute
  private Long physicalUsed;
  @NodeAttribute
  private String volume;
  @NodeAttribute
  private String vServer;

  /**
   * This constructor is public, unlike the other node constructors here.
   */
  public ZapiVolumeSpace(ZapiCluster parent) {
    super(ZapiVolumeSpace.class.getSimpleName(), parent);
  }

  /**
   * This method checks nothing, so a missing vserver or volume shows up in getKey1 as an
   * IllegalArgumentException from buildKey rather than an IllegalStateException.
   */
  @Override
  public void checkIntegrity() throws IntegrityException {

  }

  @Override
  public String getKey1() {
    return getKey(this, vServer, volume);
  }

  public void setVolume(String volume) {
    checkKeyAssign("volume", this.volume, volume);
    this.volume = volume;
  }

  public String getvServer() {
    return vServer;
  }

  public void setvServer(String vServer) {
    checkKeyAssign("vserver", this.vServer, vServer);
    this.vServer = vServer;
  }
}
