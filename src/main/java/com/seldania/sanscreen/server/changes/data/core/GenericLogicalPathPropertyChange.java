package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * The Class GenericLogicalPathPropertyChange.
 * 
 */
public class GenericLogicalPathPropertyChange extends PropertyChange {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /** The time. */
  private long time;

  /** The storage id. */
  private Long storageId;

  /** The storage alias. */
  private String storageAlias;

  /** The storage object type. */
  private ObjectType storageObjectType;

  /** The volume name. */
  private String volumeName;

  /** The volume id. */
  private Long volumeId;

  /** The host alias. */
  private String hostAlias;

  /** The host object type. */
  private ObjectType hostObjectType;

  /** The host ip. */
  private String hostIp;

  /** The host id. */
  private Long hostId;

  /** The generic path id. */
  private Long genericLogicalPathId;

  /**
   * Generic logical path property change type.
   */
  public enum Property {

    /** The type property. */
    TYPE
  }

  /**
   * Instantiates a new generic logical path property change.
   */
  @SuppressWarnings("unused")
  private GenericLogicalPathPropertyChange() {
    // empty.
  }

  /**
   * Instantiates a new generic logical path property change with property.
   * 
   * @param property the property
   * @param type the change type
   * @param time the timestamp
   * @param storageAlias the storage alias
   * @param storageObjectType the storage object type
   * @param storageId the storage id
   * @param volumeName the volume name
   * @param volumeId the volume id
   * @param hostAlias the host alias
   * @param hostObjectType the host object type
   * @param hostIp the host ip
   * @param hostId the host id
   * @param genericLogicalPathId the generic logical path id
   * @param oldValue the old value
   * @param newValue the new value
   */
  public GenericLogicalPathPropertyChange(Property property, ChangeType type, long time,
          String storageAlias, ObjectType storageObjectType, Long storageId, String volumeName,
          Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
          Long genericLogicalPathId, GenericLogicalPath.Type oldValue, GenericLogicalPath.Type newValue) {
    // property, oldValue and newValue must be non-null, because name() is called on each;
    // Property.TYPE reaches the superclass as "TYPE".
    super(type, time, property.name(), oldValue.name(), newValue.name());
    // Kept here so getTime returns this timestamp; the private no-arg constructor leaves it at 0.
    this.time = time;
    // Uses the same steps, order and attribute keys as GenericLogicalPathChange; edit both if the
    // two attribute sets are meant to stay alike.
    storeStorageAliasId(storageAlias, storageId);
    storeStorageObjectType(storageObjectType);
    storeVolumeNameId(volumeName, volumeId);
    storeHostAliasId(hostAlias, hostId);
    storeHostObjectType(hostObjectType);
    storeHostIp(hostIp);
    storeGenericLogicalPathId(genericLogicalPathId);
  }

  /**
   * Returns the timestamp captured by this class rather than the superclass value.
   */
  @Override
  public long getTime() {
    return time;
  }

  /**
   * Gets the storage id.
   * 
   * @return the storage id
   */
  public Long getStorageId() {
    return storageId;
  }

  /**
   * Gets the storage alias.
   * 
   * @return the storage alias
   */
  public String getStorageAlias() {
    return storageAlias;
  }

  /**
   * Store the storage alias and storage id. Both values must not be null or none of them will be
   * added to the attribute list.
   * 
   * @param storageAlias the storage alias
   * @param storageId the storage id
   */
  private void storeStorageAliasId(String storageAlias, Long storageId) {
    // Both fields are set even when the attribute is skipped, so the getters return a lone alias
    // or id as given.
    this.storageAlias = storageAlias;
    this.storageId = storageId;
    // Alias and id form one attribute; if either one is null, no attribute is added.
    if (storageAlias != null && storageId != null) {
      addAttribute("destMainDevice", storageAlias, storageId,
              "pathTargetDevice");
    }
  }

  /**
   * Gets the storage object type.
   * 
   * @return the storage object type
   */
  public ObjectType getStorageObjectType() {
    return storageObjectType;
  }

  /**
   * Store the storage object type. If the value is null it will not be added to the attribute list.
   * 
   * @param storageObjectType the new storage object type
   */
  private void storeStorageObjectType(ObjectType storageObjectType) {
    this.storageObjectType = storageObjectType;
    if (storageObjectType != null) {
      addAttribute("destMainDevice.deviceType", storageObjectType,
              "pathTargetDeviceType");
    }
  }

  /**
   * Gets the volume name.
   * 
   * @return the volume name
   */
  public String getVolumeName() {
    return volumeName;
  }

  /**
   * Store the volume name and volume id. Both values must not be null or none of them will be added
   * to the attribute list.
   * 
   * @param volumeName the volume name
   * @param volumeId the volume id
   */
  private void storeVolumeNameId(String volumeName, Long volumeId) {
    this.volumeName = volumeName;
    this.volumeId = volumeId;
    // A name without an id, or an id without a name, adds no attribute.
    if (volumeName != null && volumeId != null) {
      addAttribute("changePath", volumeName, volumeId,
              "volume");
    }
  }

  /**
   * Gets the volume id.
   * 
   * @return the volume id
   */
  public Long getVolumeId() {
    return volumeId;
  }

  /**
   * Gets the host alias.
   * 
   * @return the host alias
   */
  public String getHostAlias() {
    return hostAlias;
  }

  /**
   * Store the host alias and host id. Both values must not be null or none of them will be added to
   * the attribute list.
   * 
   * @param hostAlias the host alias
   * @param hostId the host id
   */
  private void storeHostAliasId(String hostAlias, Long hostId) {
    this.hostAlias = hostAlias;
    this.hostId = hostId;
    // A host alias without an id, or an id without an alias, adds no attribute.
    if (hostAlias != null && hostId != null) {
      addAttribute("srcMainDevice", hostAlias, hostId,
              "pathSourceDevice");
    }
  }

  /**
   * Gets the host object type.
   * 
   * @return the host object type
   */
  public ObjectType getHostObjectType() {
    return hostObjectType;
  }

  /**
   * Store the host object type. If the value is null it will not be added to the attribute list.
   * 
   * @param hostObjectType the host object type
   */
  private void storeHostObjectType(ObjectType hostObjectType) {
    this.hostObjectType = hostObjectType;
    if (hostObjectType != null) {
      addAttribute("srcMainDevice.deviceType", hostObjectType,
              "pathSourceDeviceType");
    }
  }

  /**
   * Gets the host ip.
   * 
   * @return the host ip
   */
  public String getHostIp() {
    return hostIp;
  }

  /**
   * Store the host ip. If the value is null it will not be added to the attribute list.
   * 
   * @param hostIp the new host ip
   */
  private void storeHostIp(String hostIp) {
    this.hostIp = hostIp;
    // A null IP still sets the field to null and adds no attribute.
    if (hostIp != null) {
      addAttribute("srcMainDevice.IP", hostIp,
              "pathSourceDeviceIp");
    }
  }

  /**
   * Gets the host id.
   * 
   * @return the host id
   */
  public Long getHostId() {
    return hostId;
  }

  /**
   * Gets the generic logical path id.
   * 
   * @return the generic logical path id
   */
  public Long getGenericLogicalPathId() {
    return genericLogicalPathId;
  }

  /**
   * Sets the generic logical path id.
   * 
   * @param genericLogicalPathId the new generic logical path id
   */
  private void storeGenericLogicalPathId(Long genericLogicalPathId) {
    this.genericLogicalPathId = genericLogicalPathId;
    // Added even when the id is null, giving the text "null". For id 7 the text is "7" and the
    // value 7.
    addAttribute("pathId", String.valueOf(genericLogicalPathId),
            genericLogicalPathId, "pathId");
  }
}
