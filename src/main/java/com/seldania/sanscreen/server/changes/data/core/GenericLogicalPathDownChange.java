package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * The Class GenericLogicalPathDownChange.
 * 
 */
public class GenericLogicalPathDownChange extends GenericLogicalPathChange {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new generic logical path down change.
   */
  @SuppressWarnings("unused")
  private GenericLogicalPathDownChange() {
    // empty.
  }

  /**
   * Instantiates a new generic logical path down change.
   * 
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
   */
  public GenericLogicalPathDownChange(ChangeType type, long time, String storageAlias,
          ObjectType storageObjectType, Long storageId, String volumeName, Long volumeId,
          String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
          Long genericLogicalPathId) {
    // Passes every argument through unchanged. Nothing here checks that type denotes a down
    // change; only the class type sets this apart from GenericLogicalPathUpChange.
    super(type, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias,
            hostObjectType, hostIp, hostId, genericLogicalPathId);
  }
}
