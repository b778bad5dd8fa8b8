/*
 * Lists the inventory object kinds and sorts them with static predicates that build on one
 * another: isNodeContainer and isSwitch feed isRootType, which feeds isDeviceType, and
 * getNodeFromRoot maps a container to its node kind. The name lookups scan values() in order and
 * return null when nothing matches. getEnumPresentation asks EnumPresentation for a display name,
 * using this enum's class name as the group.
 */
package com.seldania.sanscreen.types;

import com.seldania.util.enumeration.EnumPresentation;

/**
 * The kinds of object the inventory holds. The name of a constant is its name in changes, tasks
 * and stored rows (getName, getByName), and the name of the MetaDataObjectType it converts to.
 * Devices are the FC end points and switches; a root device (host, storage, tape, generic) holds
 * nodes (a host its adapters, the others their controllers).
 */
public enum ObjectType {
  UNKNOWN,
  HOST,
  ADAPTER,
  STORAGE,
  CONTROLLER,
  TAPE,
  SWITCH,
  LOGICAL_SWITCH,
  FABRIC,
  PORT,
  DISK,
  DISK_GROUP,
  STORAGE_POOL,
  STORAGE_NODE,
  STORAGE_NODE_TO_INTERNAL_VOLUME,
  STORAGE_NODE_TO_PORT,
  STORAGE_NODE_TO_STORAGE_POOL,
  STORAGE_NODE_TO_VOLUME,
  STORAGE_VIRTUAL_MACHINE,
  STORAGE_VIRTUAL_MACHINE_TO_INTERNAL_VOLUME,
  STORAGE_VIRTUAL_MACHINE_TO_STORAGE_POOL,
  STORAGE_VIRTUAL_MACHINE_TO_VOLUME,
  INTERNAL_VOLUME,
  INTERNAL_VOLUME_IDENTIFIER,
  INTERNAL_VOLUME_STORAGE_SYNCHRONIZATION,
  VOLUME,
  VOLUME_IDENTIFIER,
  VOLUME_MEMBER,
  VOLUME_MAP,
  VOLUME_MASK,
  VOLUME_STORAGE_SYNCHRONIZATION,
  QTREE,
  QTREE_STORAGE_SYNCHRONIZATION,
  QUOTA,
  SHARE,
  SHARE_INITIATOR,
  FILE_SHARE,
  FILE_SYSTEM,
  FSHOST,
  FS_STORAGE_RESOURCE_REFERENCE,
  FS_STORAGE_RESOURCE_REFERENCE_REF,
  DEVICE_GROUP,
  DYNAMIC_TIER_POLICY,
  DYNAMIC_TIER_POLICY_CONSTRAINT,
  PROTOCOL_END_POINT,
  PROTOCOL_END_POINT_REF,
  ZONE,
  ZONE_MEMBER,
  ZONING_CAPABILITIES,
  WWN_ALIAS,
  FC_NAME_SERVER_ENTRY,
  IVR_PHYSICAL_FABRIC,
  IVR_ZONE,
  IVR_ZONE_MEMBER,
  IVR_ZONE_SET,
  NETWORK_PIPE,
  NETWORK_PIPE_PORT_WWN,
  ISCSI_NETWORK_PORTAL,
  ISCSI_NETWORK_PORTAL_GROUP,
  ISCSI_NODE,
  ISCSI_NODE_TO_PORTAL_GROUP,
  ISCSI_SESSION,
  HV_SERVER,
  HV_VIRTUAL_MACHINE,
  HV_VIRTUAL_MACHINE_TO_DISK,
  HV_VIRTUAL_DISK,
  HV_VIRTUAL_DISK_IDENTIFIER,
  HV_DATA_STORE,
  HV_DATA_STORE_TO_NAS_SHARE,
  HV_HOST_TO_NAS_SHARE,
  HV_LUN,
  HV_NAS_SHARE,
  HV_PATH,
  NAS_PERF_PATH,
  PATH,
  APL,
  VIOLATION,
  APPLICATION;

  public String getName() {
    // Same as name(), so renaming a constant changes the text that getByName matches.
    return name();
  }

  /**
   * The display name from the EnumPresentation defaults, else the name.
   */
  public String getEnumPresentation() {
    // The group is the class name com.seldania.sanscreen.types.ObjectType, so for HOST this looks
    // up the property com.seldania.sanscreen.types.ObjectType.HOST.
    EnumPresentation.Attributes attributes = EnumPresentation.getDefaults().getAttributes(getClass().getName(), name());
    return attributes != null ? attributes.name : name();
  }

  /**
   * Null for a null or unknown name.
   */
  public static ObjectType getByName(String name) {
    // The match is case-sensitive, so "host" finds nothing here, while getByNameIgnoreCase accepts
    // it.
    for (ObjectType objectType : values()) {
      if (objectType.getName().equals(name)) {
        return objectType;
      }
    }
    return null;
  }

  public static ObjectType getByNameIgnoreCase(String name) {
    // equalsIgnoreCase returns false for null, so a null name falls through to null, and both
    // "host" and "Host" return HOST.
    for (ObjectType objectType : values()) {
      if (objectType.getName().equalsIgnoreCase(name)) {
        return objectType;
      }
    }
    return null;
  }

  /**
   * Devices: the FC end points, their nodes, switches and fabrics.
   */
  public static boolean isDeviceType(ObjectType objectType) {
    // Trace: HOST and FABRIC pass through isRootType, ADAPTER passes by its own test, and PORT
    // fails every test and gives false.
    return isRootType(objectType) || objectType == ADAPTER || objectType == CONTROLLER;
  }

  /**
   * Devices that have no root of their own.
   */
  public static boolean isRootType(ObjectType objectType) {
    return isNodeContainer(objectType) || isSwitch(objectType) || objectType == FABRIC;
  }

  /**
   * Root devices that hold nodes.
   */
  public static boolean isNodeContainer(ObjectType objectType) {
    // UNKNOWN counts as a node container, so it is a root and gets CONTROLLER from
    // getNodeFromRoot. Like the other predicates, a null argument makes every == false, so null
    // gives false rather than an exception.
    return objectType == HOST || objectType == STORAGE || objectType == TAPE || objectType == UNKNOWN;
  }

  /**
   * The node type of a node container (ADAPTER for a host, CONTROLLER for the others); null for
   * any other type.
   */
  public static ObjectType getNodeFromRoot(ObjectType rootType) {
    // HOST is tested first because it is also a node container, and without this check it would
    // map to CONTROLLER. Trace: STORAGE gives CONTROLLER and SWITCH gives null.
    if (rootType == HOST) {
      return ADAPTER;
    }
    return isNodeContainer(rootType) ? CONTROLLER : null;
  }

  public static boolean isSwitch(ObjectType objectType) {
    // LOGICAL_SWITCH counts the same as SWITCH, so it is also a root and a device.
    return objectType == SWITCH || objectType == LOGICAL_SWITCH;
  }

  /**
   * The ends of a path: the host that is its source and the storage that is its target.
   */
  public static boolean isSourceTarget(ObjectType objectType) {
    return objectType == HOST || objectType == STORAGE;
  }

  /**
   * Objects whose keys are guids given by the data source rather than built from attributes.
   */
  public static boolean hasGuidKeys(ObjectType objectType) {
    return objectType == INTERNAL_VOLUME || objectType == QTREE || objectType == QUOTA
        || objectType == STORAGE_VIRTUAL_MACHINE;
  }
}
