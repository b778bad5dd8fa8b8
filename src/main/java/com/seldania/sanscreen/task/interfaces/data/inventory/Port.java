/*
 * Serializable snapshot of a device port: its blade and number position, WWN, connection, owning
 * device, and the root device it belongs to. The root type, alias and identifier let an action
 * describe the port's root without the device itself. Identity rests on id and WWN, and the
 * description is produced by PortParam's formatter.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import com.seldania.commons.util.ObjectUtils;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * A device port.
 */
public class Port implements Serializable {

  private static final long serialVersionUID = 1L;

  private Long id;
  private int number;
  private int blade;
  private String wwn;
  private boolean dead;
  private Long connectedPortId;
  private Long deviceId;
  private String name;
  private Long fabricId;
  private ObjectType rootType;
  private Long rootId;
  private String rootAlias;
  private String rootIdentifier;

  public Port(Long id, String wwn, int number, int blade, String name, Long connectedPortId, boolean dead,
      Long deviceId, Long rootId, String rootAlias, ObjectType rootType, String rootIdentifier, Long vsanId) {
    this.id = id;
    this.connectedPortId = connectedPortId;
    this.dead = dead;
    this.deviceId = deviceId;
    this.name = name;
    this.number = number;
    this.blade = blade;
    this.wwn = wwn;
    // The constructor's vsanId argument is stored as fabricId and returned by getFabricId.
    this.fabricId = vsanId;
    this.rootType = rootType;
    this.rootId = rootId;
    this.rootAlias = rootAlias;
    this.rootIdentifier = rootIdentifier;
  }

  /**
   * id is unboxed, so it must be non-null; hashing only id agrees with equals, which also compares
   * the WWN.
   */
  public int hashCode() {
    return Long.valueOf(id).hashCode();
  }

  private static boolean isEqual(Object o1, Object o2) {
    return ObjectUtils.isEqual(o1, o2);
  }

  public boolean equals(Object obj) {
    if (obj instanceof Port) {
      Port another = (Port) obj;
      return isEqual(id, another.id) && isEqual(wwn, another.wwn);
    } else {
      return false;
    }
  }


  public Long getId() {
    return id;
  }

  public boolean isDead() {
    return dead;
  }

  public int getNumber() {
    return number;
  }

  public int getBlade() {
    return blade;
  }

  public String getWwn() {
    return wwn;
  }

  public Long getDeviceId() {
    return deviceId;
  }

  public String getName() {
    return name;
  }

  public Long getConnectedPortId() {
    return connectedPortId;
  }

  public Long getFabricId() {
    return fabricId;
  }

  public ObjectType getRootType() {
    return rootType;
  }

  public Long getRootId() {
    return rootId;
  }

  public String getRootAlias() {
    return rootAlias;
  }

  public String getRootIdentifier() {
    return rootIdentifier;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Port[");
    sb.append("id=").append(id);
    sb.append(",number=").append(number);
    sb.append(",blade=").append(blade);
    sb.append(",wwn=").append(wwn);
    sb.append(",deviceId=").append(deviceId);
    sb.append(",dead=").append(dead);
    sb.append(",connectedPortId=").append(connectedPortId);
    sb.append(",name=").append(name);
    sb.append(",fabricId=").append(fabricId);
    sb.append(']');
    return sb.toString();
  }
  
  /**
   * Passes the port's root type with the final flag true, whereas RemoveZoneMemberAction's
   * description passes false.
   */
  public String getDescription(ResourceBundle resourceBundle) {
    return PortParam.getDescription(resourceBundle, getWwn(), getName(), getBlade(), getNumber(), rootType, true);
  }
}
