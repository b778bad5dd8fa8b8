/*
 * Holds one vserver's attributes read for a cluster, each field marked @NodeAttribute and exposed
 * through Lombok accessors. The uuid is its identity: checkIntegrity requires it, getKey1 and
 * toString return it, and setUuid allows it to be set only once.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ZapiVServer extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
  @NodeAttribute
  private String uuid;
  @NodeAttribute
  private String name;
  @NodeAttribute
  private String state;
  @NodeAttribute
  private String type;
  @NodeAttribute
  private String subType;
  @NodeAttribute
  private String comment;
  @NodeAttribute
  private String ipspace;
  @NodeAttribute
  private String allowedProtos;
  @NodeAttribute
  private String maxVols;
  @NodeAttribute
  private String aggrNames;

  ZapiVServer(ZapiCluster parent) {
    super(ZapiVServer.class.getSimpleName(), parent);
  }

  @Override
  public void checkIntegrity() throws IntegrityException {
    checkDefined(uuid, "uuid");
  }

  @Override
  public String getKey1() {
    // getKey validates first, so an unset uuid raises IllegalStateException here; with uuid "u1"
    // the key is just "u1", since one argument gets no separator.
    return getKey(this, uuid);
  }

  @Override
  public String toString() {
    return getKey1();
  }

  public void setUuid(String uuid) {
    checkKeyAssign("uuid", this.uuid, uuid);
    this.uuid = uuid;
  }
}
