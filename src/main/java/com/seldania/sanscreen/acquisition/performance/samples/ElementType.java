/*
 * A fixed catalogue of element kinds. Each pairs a DeviceType, a display name, a key prefix and an
 * optional ServerObjectType. The constructor rejects a ServerObjectType whose device type differs
 * from the element's own. The thirteen constants form the server type list, and callers can
 * iterate it or look it up by key prefix. Equality compares all four fields and the exact runtime
 * class.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

import com.google.common.collect.ImmutableList;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerObjectType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ElementType implements Serializable {
  /**
   * A fixed serialVersionUID keeps serialized instances readable while the field layout stays the
   * same.
   */
  private static final long serialVersionUID = -2256629338130898694L;

  /**
   * Each constant runs the device type check during class initialization. A mismatch makes the
   * IllegalStateException surface as an ExceptionInInitializerError when ElementType is first
   * used.
   */
  public static final ElementType PORT = new ElementType(DeviceType.SWITCH, "port", "portData", ServerObjectType.PORT);
  public static final ElementType DISK = new ElementType(DeviceType.STORAGE, "disk", "diskData", ServerObjectType.DISK);
  public static final ElementType INTERNAL_VOLUME = new ElementType(DeviceType.STORAGE, "internalVolume",
      "internalVolumeData", ServerObjectType.INTERNAL_VOLUME);
  public static final ElementType STORAGE = new ElementType(DeviceType.STORAGE, "storage", "storageData",
      ServerObjectType.STORAGE);
  public static final ElementType STORAGE_NODE = new ElementType(DeviceType.STORAGE, "storageNode",
      "storageNodeData", ServerObjectType.STORAGE_NODE);
  public static final ElementType STORAGE_POOL_DISK = new ElementType(DeviceType.STORAGE, "storagePoolDisk",
      "storagePoolData", ServerObjectType.STORAGE_POOL_DISK);
  public static final ElementType STORAGE_VIRTUAL_MACHINE = new ElementType(DeviceType.STORAGE, "storageVirtualMachine",
      "storageVirtualMachineData", ServerObjectType.STORAGE_VIRTUAL_MACHINE);
  public static final ElementType VOLUME = new ElementType(DeviceType.STORAGE, "volume", "volumeData",
      ServerObjectType.VOLUME);
  public static final ElementType QTREE = new ElementType(DeviceType.STORAGE, "qtree", "qtreeData",
      ServerObjectType.QTREE);
  public static final ElementType DATASTORE = new ElementType(DeviceType.VIRTUALIZATION, "datastore", "dataStoreData",
      ServerObjectType.DATASTORE);
  public static final ElementType HYPERVISOR = new ElementType(DeviceType.VIRTUALIZATION, "host", "hostData",
      ServerObjectType.HYPERVISOR);
  public static final ElementType VIRTUAL_DISK = new ElementType(DeviceType.VIRTUALIZATION, "virtualDisk",
      "virtualDiskData", ServerObjectType.VIRTUAL_DISK);
  public static final ElementType VIRTUAL_MACHINE = new ElementType(DeviceType.VIRTUALIZATION, "vm", "vmData",
      ServerObjectType.VIRTUAL_MACHINE);

  /**
   * An immutable list, so callers of getServerTypes cannot change it. Its order is the iteration
   * order of getServerTypes and of the map built from it.
   */
  private static final List<ElementType> SERVER_ELEMENT_TYPES = ImmutableList.of(PORT, DISK, INTERNAL_VOLUME, QTREE,
      STORAGE, STORAGE_NODE, STORAGE_VIRTUAL_MACHINE, STORAGE_POOL_DISK, VOLUME, DATASTORE, HYPERVISOR, VIRTUAL_DISK,
      VIRTUAL_MACHINE);

  private final DeviceType deviceType;
  private final String name;
  private final String keyPrefix;
  private final ServerObjectType serverObjectType;

  /**
   * Leaves serverObjectType null, which skips the device type check in the full constructor.
   */
  protected ElementType(DeviceType deviceType, String name, String keyPrefix) {
    this(deviceType, name, keyPrefix, null);
  }

  protected ElementType(DeviceType deviceType, String name, String keyPrefix, ServerObjectType serverObjectType) {
    this.deviceType = deviceType;
    this.name = name;
    this.keyPrefix = keyPrefix;
    this.serverObjectType = serverObjectType;
    // Runs after the fields are assigned, but the exception means the object is never handed to
    // anyone.
    if (serverObjectType != null && serverObjectType.getDeviceType() != deviceType) {
      throw new IllegalStateException(
          "Device type mismatch: " + deviceType + " != " + serverObjectType.getDeviceType());
    }
  }

  public DeviceType getDeviceType() {
    return deviceType;
  }

  public String getName() {
    return name;
  }

  public String getKeyPrefix() {
    return keyPrefix;
  }

  public ServerObjectType getServerObjectType() {
    return serverObjectType;
  }

  public static List<ElementType> getServerTypes() {
    return SERVER_ELEMENT_TYPES;
  }
  
  /**
   * Builds a new HashMap on each call, so callers may change it freely. If two types shared a key
   * prefix, the one later in the list would win. The thirteen listed prefixes are all distinct, so
   * the map has thirteen entries.
   */
  public static Map<String, ElementType> getServerTypesByKeyPrefix() {
    Map<String, ElementType> result = new HashMap<>(SERVER_ELEMENT_TYPES.size());
    for (ElementType type : SERVER_ELEMENT_TYPES) {
      result.put(type.getKeyPrefix(), type);
    }
    return result;
  }
  
  @Override
  public String toString() {
    // deviceType is left out of the text, although equals compares it.
    return "ElementType{" +
        "serverObjectType=" + serverObjectType +
        ", name=" + name +
        ", keyPrefix=" + keyPrefix +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Comparing getClass means a subclass instance never equals a plain ElementType, even with
    // identical fields.
    if (o == null || getClass() != o.getClass())
      return false;
    ElementType that = (ElementType) o;
    // The enum fields are compared by identity and the strings by content, so a deserialized copy
    // equals its constant.
    return deviceType == that.deviceType &&
        name.equals(that.name) &&
        keyPrefix.equals(that.keyPrefix) &&
        serverObjectType == that.serverObjectType;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, which keeps the two consistent.
    // Objects.hash accepts a null serverObjectType.
    return Objects.hash(deviceType, name, keyPrefix, serverObjectType);
  }
}
