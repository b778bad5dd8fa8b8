/*
 * Deprecated catalogue of performance inputs, each with a unique id from 1 to 15 that is tied to
 * one ObjectType and one DataType. fromId maps an id back through an explicit switch and throws
 * IllegalArgumentException for any other number. from finds the constant for an object and data
 * type pair and returns null when none matches.
 */
package com.seldania.sanscreen.types;

@Deprecated
public enum InputType {

  DATASTORE_PERFORMANCE(1, ObjectType.HV_DATA_STORE, DataType.PERFORMANCE),
  DISK_PERFORMANCE(2, ObjectType.DISK, DataType.PERFORMANCE),
  HYPERVISOR_PERFORMANCE(3, ObjectType.HOST, DataType.PERFORMANCE),
  INTERNAL_VOLUME_PERFORMANCE(4, ObjectType.INTERNAL_VOLUME, DataType.PERFORMANCE),
  PORT_PERFORMANCE(5, ObjectType.PORT, DataType.PERFORMANCE),
  STORAGE_PERFORMANCE(6, ObjectType.STORAGE, DataType.PERFORMANCE),
  STORAGE_NODE_PERFORMANCE(7, ObjectType.STORAGE_NODE, DataType.PERFORMANCE),
  STORAGE_POOL_PERFORMANCE(8, ObjectType.STORAGE_POOL, DataType.PERFORMANCE),
  VIRTUAL_DISK_PERFORMANCE(9, ObjectType.HV_VIRTUAL_DISK, DataType.PERFORMANCE),
  VIRTUAL_MACHINE_PERFORMANCE(10, ObjectType.HV_VIRTUAL_MACHINE, DataType.PERFORMANCE),
  VOLUME_PERFORMANCE(11, ObjectType.VOLUME, DataType.PERFORMANCE),
  NAS_PERF_PATH_PERFORMANCE(12, ObjectType.NAS_PERF_PATH, DataType.PERFORMANCE),
  APPLICATION_PERFORMANCE(13, ObjectType.APPLICATION, DataType.PERFORMANCE),
  QTREE_PERFORMANCE(14, ObjectType.QTREE, DataType.PERFORMANCE),
  STORAGE_VIRTUAL_MACHINE_PERFORMANCE(15, ObjectType.STORAGE_VIRTUAL_MACHINE, DataType.PERFORMANCE);

  /**
   * External id decoded by fromId. A new constant needs its own unused id and a matching case in
   * the switch.
   */
  private final int id;
  private final ObjectType objectType;
  private final DataType dataType;

  private InputType(int id, ObjectType objectType, DataType dataType) {
    this.id = id;
    this.objectType = objectType;
    this.dataType = dataType;
  }

  public int getId() {
    return id;
  }

  public ObjectType getObjectType() {
    return objectType;
  }

  /**
   * The switch lists each id by hand, so it must change whenever a constant is added or
   * renumbered.
   */
  public static InputType fromId(int id) {
    switch (id) {
      case 1:
        return DATASTORE_PERFORMANCE;
      case 2:
        return DISK_PERFORMANCE;
      case 3:
        return HYPERVISOR_PERFORMANCE;
      case 4:
        return INTERNAL_VOLUME_PERFORMANCE;
      case 5:
        return PORT_PERFORMANCE;
      case 6:
        return STORAGE_PERFORMANCE;
      case 7:
        return STORAGE_NODE_PERFORMANCE;
      case 8:
        return STORAGE_POOL_PERFORMANCE;
      case 9:
        return VIRTUAL_DISK_PERFORMANCE;
      case 10:
        return VIRTUAL_MACHINE_PERFORMANCE;
      case 11:
        return VOLUME_PERFORMANCE;
      case 12:
        return NAS_PERF_PATH_PERFORMANCE;
      case 13:
        return APPLICATION_PERFORMANCE;
      case 14:
        return QTREE_PERFORMANCE;
      case 15:
        return STORAGE_VIRTUAL_MACHINE_PERFORMANCE;
    }
    throw new IllegalArgumentException("Unknown Id: " + id);
  }

  /**
   * Returns the first match in declaration order. Every constant carries PERFORMANCE, so a
   * CONFIGURATION request always returns null.
   */
  public static InputType from(ObjectType objectType, DataType dataType) {
    for (InputType oneType : InputType.values()) {
      if (objectType == oneType.getObjectType() && dataType == oneType.getDataType()) {
        return oneType;
      }
    }
    return null;
  }

  public DataType getDataType() {
    return dataType;
  }
}
