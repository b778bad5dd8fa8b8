/*
 * Serializable snapshot of an inventory device and the root device it belongs to, used as a value
 * inside task actions. Identity rests on id, IP and WWN. The VSAN accessors assert a switch or
 * fabric type, and the VSAN id accessors also assert a VSAN-enabled fabric. The static
 * getFabricDescription overloads choose one of four resource patterns depending on VSAN mode and
 * on whether a distinct principal chassis is known. getIdentifier selects IP or WWN by object
 * type.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.commons.util.ObjectUtils;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Device implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * rootId may be null or the server's null-id marker; getRootId then falls back to id.
   */
  private Long id;
  private Long rootId;
  private String rootAlias;
  private String rootIp;
  private ObjectType rootType;
  private Long principalChassisId;
  private String applicationNames;

  private ObjectType type;
  private String alias;
  private String wwn;
  private String ip;
  private boolean dead;
  private boolean vsanEnabled;
  private int vsanId;

  private static final transient String RESOURCE_PREFIX_DEVICE = "inventory.device.";
  private static final transient String RESOURCE_FABRIC_FORMAT = "inventory.fabric.format";
  private static final transient String RESOURCE_FABRIC_NO_PRINCIPAL_FORMAT = "inventory.fabric.no.principal.format";
  private static final transient String RESOURCE_VSAN_FORMAT = "inventory.vsan.format";
  private static final transient String RESOURCE_VSAN_NO_PRINCIPAL_FORMAT = "inventory.vsan.no.principal.format";

  /**
   * Root alias, root IP, root type, principal chassis and VSAN fields are not set here and stay
   * null, false or zero until their setters run.
   */
  public Device(Long id, Long rootId, String ip, String wwn, ObjectType type, String alias, String applicationNames, boolean dead) {
    this.alias = alias;
    this.dead = dead;
    this.id = id;
    this.ip = ip;
    this.type = type;
    this.wwn = wwn;
    this.applicationNames = applicationNames;
    this.rootId = rootId;
  }

  /**
   * id is unboxed, so it must be non-null; equal devices share an id, so hashing only id agrees
   * with equals.
   */
  public int hashCode() {
    return Long.valueOf(id).hashCode();
  }

  private static boolean isEqual(Object o1, Object o2) {
    return ObjectUtils.isEqual(o1, o2);
  }

  public boolean equals(Object obj) {
    if (obj instanceof Device) {
      Device another = (Device) obj;
      // IP and WWN are compared too, so two snapshots with the same id but different addresses are
      // unequal.
      return isEqual(id, another.id) && isEqual(ip, another.ip) && isEqual(wwn, another.wwn);
    } else {
      return false;
    }
  }

  public String getRootAlias() {
    return rootAlias;
  }

  public void setRootAlias(String rootAlias) {
    this.rootAlias = rootAlias;
  }

  public String getRootIp() {
    return rootIp;
  }

  public void setRootIp(String rootIp) {
    this.rootIp = rootIp;
  }

  public ObjectType getRootType() {
    return rootType;
  }

  public void setRootType(ObjectType rootType) {
    this.rootType = rootType;
  }

  public Long getId() {
    return id;
  }

  public ObjectType getType() {
    return type;
  }

  public String getAlias() {
    return alias;
  }

  public String getWwn() {
    return wwn;
  }

  public void setWwn(String wwn) {
    this.wwn = wwn;
  }

  public String getIp() {
    return ip;
  }

  public boolean isDead() {
    return dead;
  }

  public Long getPrincipalChassisId() {
    return principalChassisId;
  }

  public void setPrincipalChassisId(Long principalChassisId) {
    this.principalChassisId = principalChassisId;
  }

  public boolean isVsanEnabled() {
    // The type check applies only when assertions are enabled; otherwise the flag is returned for
    // any type.
    assert ObjectType.SWITCH.equals(type) || ObjectType.FABRIC.equals(type) : "Not a switch or a fabric, "+type;
    return vsanEnabled;
  }

  public void setVsanEnabled(boolean vsanEnabled) {
    assert ObjectType.SWITCH.equals(type) || ObjectType.FABRIC.equals(type) : "Not a switch or a fabric, "+type;
    this.vsanEnabled = vsanEnabled;
  }

  public int getVsanId() {
    // Also calls isVsanEnabled, so a fabric needs setVsanEnabled(true) before setVsanId or
    // getVsanId pass their assertions.
    assert ObjectType.FABRIC.equals(type) && isVsanEnabled() : "Not a VSAN, "+type;
    return vsanId;
  }

  public void setVsanId(int vsanId) {
    assert ObjectType.FABRIC.equals(type) && isVsanEnabled() : "Not a VSAN, "+type;
    this.vsanId = vsanId;
  }

  public String getApplicationNames() {
    return applicationNames;
  }

  public Long getRootId() {
    // Example: with rootId null or LONG_NULL_ID and id 42 the result is 42, so a device without a
    // root is its own root.
    if (rootId == null || ServerConstant.LONG_NULL_ID.equals(rootId)) {
      return id;
    } else {
      return rootId;
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Device[");
    sb.append("id=").append(id);
    sb.append(",type=").append(type);
    sb.append(",alias=").append(alias);
    sb.append(",ip=").append(ip);
    sb.append(",wwn=").append(wwn);
    sb.append(']');
    return sb.toString();
  }

  /**
   * A null prefix looks up "inventory.device.description.format", while prefix "x" looks up
   * "inventory.device.x.description.format". Argument 0 is the type name and argument 1 is the
   * alias.
   */
  public String getDescription(ResourceBundle resourceBundle, String resourcePrefix) {
    if (resourcePrefix == null) {
      resourcePrefix = "";
    } else {
      resourcePrefix = resourcePrefix + ".";
    }
    String deviceType = Action.getObjectTypeName(getType());
    if (resourcePrefix != null) {
      String pattern = resourceBundle.getString(RESOURCE_PREFIX_DEVICE + resourcePrefix + "description.format");
      MessageFormat messageFormat = new MessageFormat(pattern);
      return messageFormat.format(
          new Object[] { deviceType, getAlias() });
    } else {
      String deviceAlias = getAlias();
      StringBuilder sb = new StringBuilder();
      sb.append(deviceType);
      sb.append(deviceAlias);
      return sb.toString();
    }
  }

  /**
   * Returns null when no fabric is given; the principal alias is null when no chassis is passed.
   * Non-VSAN fabrics pass Integer.MIN_VALUE, which the overload renders as an empty VSAN id.
   */
  public static String getFabricDescription(ResourceBundle resources, Device fabric, Device principalChassis) {
    if (fabric == null) {
      return null;
    }
    assert ObjectType.FABRIC.equals(fabric.getType()) : "Not a fabric, got "+fabric;
    String nameOrWwn = fabric.getAlias();
    String principalAlias;
    if (principalChassis != null) {
      principalAlias = principalChassis.getAlias();
    } else {
      principalAlias = null;
    }
    if (fabric.isVsanEnabled()) {
      return getFabricDescription(resources, fabric.isVsanEnabled(), nameOrWwn, principalAlias,
          fabric.getVsanId());
    } else {
      return getFabricDescription(resources, fabric.isVsanEnabled(), nameOrWwn, principalAlias,
          Integer.MIN_VALUE);
    }
  }

  /**
   * For VSANs the principal pattern is chosen whenever a principal name exists. For plain fabrics
   * the principal name must also differ from the fabric name, so a principal named like its fabric
   * uses the no-principal pattern. Any negative vsanId prints as an empty string, and the
   * arguments are fabric, principal and VSAN id in that order.
   */
  public static String getFabricDescription(ResourceBundle resources, boolean vsan, String fabricNameOrWwn, String principalNameOrWwn,
      int vsanId) {
    String pattern;
    if (vsan) {
      if (principalNameOrWwn != null) {
        pattern = resources.getString(RESOURCE_VSAN_FORMAT);
      } else {
        pattern = resources.getString(RESOURCE_VSAN_NO_PRINCIPAL_FORMAT);
      }
    } else {
      if (principalNameOrWwn != null && !principalNameOrWwn.equals(fabricNameOrWwn)) {
        pattern = resources.getString(RESOURCE_FABRIC_FORMAT);
      } else {
        pattern = resources.getString(RESOURCE_FABRIC_NO_PRINCIPAL_FORMAT);
      }
    }
    MessageFormat messageFormat = new MessageFormat(pattern);
    String vsanIdStr = vsanId < 0 ? "" : String.valueOf(vsanId);
    return messageFormat.format(
        new Object[] { fabricNameOrWwn, principalNameOrWwn, vsanIdStr });
  }
  
  /**
   * Gets the specific device identifier, allowing for IP device
   * @return the identifier; null if not known
   */
  public String getIdentifier() {
	  // Types for which ObjectType.isSourceTarget is true are identified by IP, all others by WWN.
	  if (ObjectType.isSourceTarget(getType())) {
		 return getIp();
	  }
	  else {
		 return getWwn();
	  }
  }
}
